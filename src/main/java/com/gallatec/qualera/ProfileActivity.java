package com.gallatec.qualera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.BitmapUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Edits the user's profile: names, state and mobile number in the preferences, and the photo in
 * the photo file that the drawer header and the leaderboard show.
 */
public class ProfileActivity extends AppCompatActivity {

    private static String usageKey = "usage_profile";

    private static int pickPhotoRequest = 731;

    // The largest side of the stored photo, in pixels.
    private static int photoSize = 256;

    EditText surnameBox, otherNameBox, mobileBox;
    Spinner stateBox;
    ImageView photoBox;
    String[] states;

    // A photo picked in this visit, written to the photo file only on save.
    Bitmap pickedPhoto = null;

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    private File getPhotoFile() {
        return FileUtils.createFileInFilesDir(this, getString(R.string.photo_file_name));
    }

    private void loadProfile() {

        AppPreferences prefs = AppPreferences.getInstance();
        surnameBox.setText(prefs.getSurname());
        otherNameBox.setText(prefs.getOtherName());
        mobileBox.setText(prefs.getMobileNumber());

        int stateIndex = Utils.indexOf(states, prefs.getState());
        if (stateIndex >= 0)
            stateBox.setSelection(stateIndex);

        File photoFile = getPhotoFile();
        if (photoFile.length() > 0)
            photoBox.setImageBitmap(BitmapUtils.decodeBitmap(photoFile));
    }

    private void saveProfile() {

        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setSurname(surnameBox.getText().toString().trim());
        prefs.setOtherName(otherNameBox.getText().toString().trim());
        prefs.setState(stateBox.getSelectedItem().toString());
        prefs.setMobileNumber(mobileBox.getText().toString().trim());

        if (pickedPhoto != null)
            BitmapUtils.saveBitmap(pickedPhoto, getPhotoFile());

        Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_LONG).show();
        finish();
    }

    private void pickPhoto() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_photo)), pickPhotoRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != pickPhotoRequest || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;

        Uri uri = data.getData();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null)
                return;

            // Scaled down, keeping its shape, so the header and the leaderboard decode a small file.
            float scale = Math.min(1f, (float) photoSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            pickedPhoto = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            photoBox.setImageBitmap(pickedPhoto);
        } catch (IOException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Utils.setupToolbar(this, getString(R.string.profile_title), null);

        surnameBox = (EditText) findViewById(R.id.surname_box);
        otherNameBox = (EditText) findViewById(R.id.other_name_box);
        mobileBox = (EditText) findViewById(R.id.mobile_number_box);
        stateBox = (Spinner) findViewById(R.id.state_spinner);
        photoBox = (ImageView) findViewById(R.id.profile_photo);

        states = Utils.getStates();
        stateBox.setAdapter(Utils.createAdapter(this, states));

        findViewById(R.id.choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto();
            }
        });

        findViewById(R.id.save_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });

        loadProfile();
        markUsage();
    }
}
