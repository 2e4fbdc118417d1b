/*
 * Holds one block of worked steps with a heading and an optional View, and turns them into HTML
 * parts through MathHtml. getParts emits the view's image first and the step list second, skipping
 * whichever is absent. render shows only part of the steps while the app is not activated.
 */
package app.algebra;

import android.view.View;

import com.qualera.gen.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class WorkingsBlock
{
    public List<String> steps;
    public String heading;
    public String alignment = "left";
    public boolean numbered = true;
    public boolean visible = true;
    public boolean answerMode = false;
    public View view = null;

    public WorkingsBlock( List< String > anSteps, String aHeading )
    {
        setFields( anSteps, aHeading, false, null );
    }

    public WorkingsBlock( List< String > anSteps, String aHeading, boolean isAnswer )
    {
        setFields( anSteps, aHeading, isAnswer, null );
    }

    public WorkingsBlock( List< String > anSteps, String aHeading, boolean isAnswer, View aView )
    {
        setFields( anSteps, aHeading, isAnswer, aView );
    }

    private void setFields( List< String > anSteps, String aHeading, boolean isAnswer, View aView )
    {
        // The caller's list is stored, not copied, so later changes to it show up in the rendered
        // block.
        steps = anSteps;
        heading = aHeading;
        answerMode = isAnswer;
        view = aView;
    }

    public List<String> getParts()
    {
        List<String> parts = new ArrayList<>();
        if ( hasView() )
        {
            String htmlElement = renderView();
            parts.add( htmlElement );
        }
        if ( hasSteps() )
        {
            String htmlElement = render();
            parts.add( htmlElement );
        }

        return parts;
    }
    public String render()
    {
        if ( steps.size() == 0 )
        {
            return "";
        }

        // When the app is activated, the full steps list goes to MathHtml as it is.
        List<String> content = steps;
        if ( !AppConfig.isActivated() )
        {
            // Integer division shows the first third of the steps: 7 steps show 2, and fewer than
            // 3 show none, leaving only the activation notice.
            int shownCount = steps.size() / 3;
            if ( shownCount == 0 )
            {
                content = new ArrayList<>();
            }
            else
            {
                // Copying keeps the notice from being added through subList into steps itself.
                content = new ArrayList<>( steps.subList( 0, shownCount ) );
            }
            content.add( MathText.replacePlaceholder(
                    MathText.replacePlaceholder(
                            MathText.replacePlaceholder(
                                    "Please activate to view the remaining workings",
                                    MathText.wMarkup ),
                            MathText.doubleStarMarkup ),
                    MathText.bangOMarkup ) );
        }
        String htmlElement = MathHtml.buildAnswerBlock( content, heading, alignment, numbered, answerMode, visible );

        return htmlElement;
    }

    public boolean hasSteps()
    {
        return ( steps.size() > 0 );
    }

    public boolean hasView()
    {
        return view != null;
    }

    /**
     * Counts a heading that is not blank, or an attached view; steps alone do not make hasContent
     * true.
     */
    public boolean hasContent()
    {
        return ( heading.trim().length() > 0 || hasView() );
    }

    public String renderView()
    {
        if ( hasView() )
        {
            String htmlElement = MathHtml.viewAsImageHtml( view );
            return htmlElement;
        }
        return "";
    }
}
