/*
 * Shows a list of Bookmark objects as RecyclerView rows. Each row has an id, user and date line, a
 * collapsible HTML body in a WebView, and a menu in which any item deletes the bookmark. Each
 * Bookmark and its BookmarkHolder point at each other through bookmark.holder and holder.bookmark.
 * The static Bookmark.opened remembers the bookmark expanded last, so opening a row first closes
 * that one by simulating a click on its header. The expanded flag lives on the Bookmark rather
 * than on the view, so onBindViewHolder can restore it when rows are recycled.
 */
package app.exam.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.StartActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.Utils;

import app.steps.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkHolder>{

    /**
     * The constructor replaces this initial list with the caller's list, so removals made by the
     * delete menu change the caller's list itself.
     */
    private List<Bookmark> items = new ArrayList<Bookmark>();
    /**
     * Used for dialogs, drawables, toasts and starting StartActivity. The holder reads it through
     * getOuter() or BookmarkAdapter.this.
     */
    private Context context;

    public BookmarkAdapter(List<Bookmark> items, Context context) {
        this.items = items;
        this.context = context;
    }
    @Override
    public BookmarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout params.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.select_bookmarks_list_items, parent, false);
        BookmarkHolder holder = new BookmarkHolder(inflatedView);
        return holder;
    }

    @Override
    public void onBindViewHolder(BookmarkHolder holder, int position) {
        Bookmark b = items.get(position);
        // A reused holder shows its new bookmark as that one was left, not the last one's content;
        // an open bookmark whose row is taken over is closed.
        if (holder.bookmark != null && holder.bookmark != b && holder.bookmark.holder == holder) {
            // The check holder.bookmark.holder == holder only collapses the old bookmark if it has
            // not already been bound to another holder, where it may be showing open.
            holder.bookmark.expanded = false;
        }
        // Visibility, arrow icon and WebView body all follow b.expanded. A collapsed bookmark
        // loads an empty string, so a recycled WebView drops the body of the row it showed before.
        holder.contentLayout.setVisibility(b.expanded ? View.VISIBLE : View.GONE);
        holder.pointerIcon.setImageResource(b.expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
        Utils.loadHtml(holder.contentView, b.expanded ? b.content : "");
        // b.holder is set so that code holding only a Bookmark, such as Bookmark.opened in the
        // click handlers, can reach the row that currently shows it.
        b.holder = holder;
        holder.idText.setText(b.id);
        holder.userText.setText(b.user);
        holder.dateText.setText(b.date);
        holder.bookmark = b;
        // The click listeners in BookmarkHolder act on bookmark and position. position is the
        // adapter index at bind time, and the delete handler passes it to items.remove.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The listeners are attached once per holder and read bookmark and position only when clicked,
     * so they act on whatever the holder was last bound to.
     */
    public class BookmarkHolder extends RecyclerView.ViewHolder {
        public Bookmark bookmark;
        public TextView idText;
        public TextView userText;
        public TextView dateText;
        public ImageView pointerIcon;
        /**
         * Clickable header of the row. Clicking it toggles the body, and other code calls
         * performClick() on it to close a row from code.
         */
        public View upperLayer = null;
        public WebView contentView;
        public View contentLayout;
        public ImageView menuButton;
        public int position = 0;

        public BookmarkHolder(View view) {
            super(view);
            this.upperLayer = view.findViewById(R.id.upper_layer);
            this.pointerIcon = (ImageView) view.findViewById(R.id.pointer_icon);
            this.idText = (TextView) view.findViewById(R.id.bookmark_id);
            this.userText = (TextView) view.findViewById(R.id.bookmark_user);
            this.dateText = (TextView) view.findViewById(R.id.bookmark_date);
            this.contentView = (WebView) view.findViewById(R.id.bookmark_content);
            contentLayout = view.findViewById(R.id.content_layout);
            menuButton = (ImageView) view.findViewById(R.id.item_menu);

            this.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder popup = new AlertDialog.Builder(context);
                    popup.setItems(R.array.menu_action, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // With more than one bookmark, the row is removed from storage and
                            // from the list. With only one left, the list is not touched:
                            // initBookmarks resets the stored bookmarks and StartActivity is
                            // started. The toast below shows in both cases.
                            if (items.size() > 1) {
                                // The open row is closed first, so the removed bookmark is not
                                // left as the open one.
                                if (Bookmark.opened != null && Bookmark.opened.expanded) {
                                    Bookmark.opened.holder.upperLayer.performClick();
                                }
                                AppConfig.removeBookmark(context, bookmark.key);
                                items.remove(position);
                                // Removal shifts every later index down by one. Rebinding all rows
                                // sets each holder's position again, so the next delete removes
                                // the right entry.
                                notifyDataSetChanged();
                            } else {
                                AppConfig.initBookmarks(context);
                                Intent mainIntent = new Intent(context, StartActivity.class);
                                context.startActivity(mainIntent);
                            }
                            Toast.makeText(context, context.getString(R.string.bookmark_deleted),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    popup.show();
                }
            });

            this.upperLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current visibility of contentLayout, not bookmark.expanded, decides the
                    // direction, so a click always inverts what the row is showing.
                    boolean expand = contentLayout.getVisibility() == View.GONE;
                    WebView contentBox = contentView;
                    String content = "";
                    if (expand) {
                        if (Bookmark.opened != null) {
                            if (Bookmark.opened.holder != null && Bookmark.opened.expanded) {
                                // Clicking the open bookmark's header runs this same listener on
                                // its holder with expand false. That collapses the row, resets its
                                // arrow and empties its WebView before this row opens.
                                Bookmark.opened.holder.upperLayer.performClick();
                            }
                        }
                        // Stored on the Bookmark so that onBindViewHolder shows it open again
                        // after recycling.
                        bookmark.expanded = true;
                        contentLayout.setVisibility(View.VISIBLE);
                        // The getDrawable overload that takes a Theme exists from API 21; older
                        // versions fall back to the one-argument form.
                        if(Build.VERSION.SDK_INT >= 21) {
                            pointerIcon.setImageDrawable(getOuter().context.getResources()
                                            .getDrawable(R.drawable.ic_expand_less,
                                                    BookmarkAdapter.this.context.getTheme())
                            );
                        }else{
                            pointerIcon.setImageDrawable(getOuter().context.getResources()
                                            .getDrawable(R.drawable.ic_expand_less)
                            );
                        }
                        Bookmark.opened = bookmark;
                        content=bookmark.content;
                    } else {
                        // Bookmark.opened still points here after closing; the expanded check
                        // before any performClick on it now skips this bookmark.
                        bookmark.expanded = false;
                        contentLayout.setVisibility(View.GONE);

                        if(Build.VERSION.SDK_INT >= 21) {
                            pointerIcon.setImageDrawable(getOuter().context.getResources()
                                            .getDrawable(R.drawable.ic_expand_more,
                                                    BookmarkAdapter.this.context.getTheme())
                            );
                        }else{
                            pointerIcon.setImageDrawable(getOuter().context.getResources()
                                            .getDrawable(R.drawable.ic_expand_more)
                            );
                        }

                    }
                    // When collapsing, content is still "", so the WebView is emptied rather than
                    // keeping the body loaded.
                    Utils.loadHtml(contentBox,content);
                }
            });
        }

        final BookmarkAdapter getOuter() {
            return BookmarkAdapter.this;
        }
    }
}
