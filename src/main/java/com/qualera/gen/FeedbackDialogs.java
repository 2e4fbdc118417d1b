/*
 * Builds and sends user feedback and error reports to the report URL held in resources, and offers
 * an SMS fallback when the request fails. Two payload builders exist: buildQueryString makes an
 * encoded query string and buildParams a name-to-value map, both carrying the same product and
 * author fields from AppConfig. Each dialog checks what the user entered, reopens itself on bad
 * input, sends through UrlUtils, shows the server's "message" field on success and on error hands
 * a text to showRetryDialog. Sharing text and opening the page from AppConfig are small helpers.
 */
package com.qualera.gen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.gallatec.csnews.jamb.utme.R;

import java.util.HashMap;
import java.util.Map;

public class FeedbackDialogs {
    /**
     * The lower-cased constant name is the location value sent to the server, e.g. FEEDBACK
     * becomes "feedback".
     */
    public enum ReportType{ERROR_REPORT,FEEDBACK};
    /**
     * location is the lower-cased type name, e.g. ERROR_REPORT gives "error_report". A null mobile
     * number is sent as an empty phone. Values are encoded, since the query string is decoded again
     * before sending.
     */
    public static String buildQueryString(ReportType type, Context context){
        String locationCaller = type.toString().toLowerCase();
        AppPreferences appPreferences = AppPreferences.getInstance();
        String phone  = appPreferences.getMobileNumber() == null ? "" : appPreferences.getMobileNumber();
        // Keys follow a fixed order, location, pk, ak, pn, pv, phone, dv, au; only location is
        // left unencoded.
        String dataToSend = "location="+locationCaller+"&pk="+Uri.encode(AppConfig.productKey) +"&ak="+Uri.encode(AppConfig.activationKey) +
                "&pn="+Uri.encode(AppConfig.productShortName)+"&pv="+Uri.encode(AppConfig.productVersion) +"&phone="+Uri.encode(phone)+"&dv="+ Uri.encode(AppConfig.deviceType) +
                "&au="+Uri.encode(AppConfig.authorId);
        return dataToSend;
    }

    /**
     * The varargs are read as name and value pairs, so buildParams("feedback", "type", "Pricing")
     * gives the eight base entries plus type=Pricing; a pair reusing a base name overwrites it,
     * and an odd count makes other[i+1] run past the end.
     */
    public static Map<String,String> buildParams(String location,String... other){
        Map<String,String> params = new HashMap<>();
        params.put("location",location); params.put("pk",AppConfig.productKey); params.put("ak",AppConfig.activationKey);
        params.put("pn", AppConfig.productShortName); params.put("pv",AppConfig.productVersion); params.put("pfn",AppConfig.productName);
        params.put("au",AppConfig.authorId); params.put("dv",AppConfig.deviceType);
        int length = other.length,i;
        for(i=0;i<length;i+=2){
            params.put(other[i],other[i+1]);
        }
        return params;
    }

    public static void showFeedbackDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.feedback_name);
        // Inflated once per dialog and held in a final local so the Send handler can read its
        // boxes after the dialog is built.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.feedback_menu, null);
        Spinner typeBox = (Spinner) layout.findViewById(R.id.feedback_type_box);

        // Five fixed categories, the first preselected; the chosen label is sent as the type
        // field.
        typeBox.setAdapter(Utils.createAdapter(context, new String[]{"Commendation", "Business", "Error Report", "Pricing", "Others"}));
        typeBox.setSelection(0);

        builder.setView(layout);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText nameBox = (EditText) layout.findViewById(R.id.name_box);
                EditText phoneBox = (EditText) layout.findViewById(R.id.phone_box);
                EditText emailBox = (EditText) layout.findViewById(R.id.email_box);
                Spinner typeBox = (Spinner) layout.findViewById(R.id.feedback_type_box);
                EditText messageBox = (EditText) layout.findViewById(R.id.message_box);

                String name = nameBox.getText().toString().trim();
                String phone = phoneBox.getText().toString().trim();
                String email = emailBox.getText().toString().trim();
                String type = typeBox.getSelectedItem().toString();
                final String message = messageBox.getText().toString().trim();

                // Phone and email are optional but must pass the checks when given, and a message
                // is required; each failure shows a toast and opens a new, empty dialog, so the
                // typed text is not kept.
                if (phone.length() != 0 && !Utils.isPhoneNumber(phone)) {
                    Toast.makeText(context, "You provided an invalid mobile number. Please correct it.", Toast.LENGTH_LONG).show();
                    showFeedbackDialog(context);
                    return;
                }

                if (email.length() != 0 && !Utils.isEmail(email)) {
                    Toast.makeText(context, "You provided an invalid email address. Please correct it and retry.", Toast.LENGTH_LONG).show();
                    showFeedbackDialog(context);
                    return;
                }

                if (message.length() == 0) {
                    Toast.makeText(context, R.string.feedback_message_empty, Toast.LENGTH_LONG).show();
                    showFeedbackDialog(context);
                    return;
                }

                String url = context.getString(R.string.report_url);
                // Location is "feedback", and the form values are added as name, phone, email,
                // type and msg.
                Map<String, String> params = buildParams(ReportType.FEEDBACK.toString().toLowerCase(),
                        "name", name, "phone", phone, "email", email,
                        "type", type, "msg", message);

                UrlUtils.ResponseCallback callback = new UrlUtils.ResponseCallback() {
                    @Override
                    public void onSuccess(String output) {
                        // The response body is parsed as a JSON object and its "message" value is
                        // shown as the toast.
                        Map<String, String> map = new Gson().fromJson(output, new HashMap<String, String>().getClass());
                        Toast.makeText(context, map.get("message"), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(String error) {
                        // Only the message text, prefixed with "FEEDBACK*", goes into the SMS
                        // fallback; name, phone and email are dropped.
                        showRetryDialog(context, "FEEDBACK*" + message);
                    }
                };

                UrlUtils.request(context, Request.Method.POST, url, params, callback);
            }
        });
        builder.show();
    }
    public static void showErrorReportDialog(final Context context, final String question) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.where_is_the_error);
        // The listener writes checked[which] for each toggle, so the error_locations array may
        // hold at most four entries.
        final boolean checked[] = new boolean[4];

        builder.setMultiChoiceItems(R.array.error_locations, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        builder.setPositiveButton(R.string.continue_name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This dialog collects no contact details or detail text, so these stay empty in
                // the query string.
                String name = "";
                String phone = "";
                String email = "";
                String detail = "";
                String postValue;
                String locations = "";
                int i = 0;

                // Indexes of ticked entries are joined with dots, e.g. the first and third ticked
                // gives "0.2"; with none ticked the dialog reopens with a new, unticked array.
                for (boolean checkedItem : checked) {
                    postValue = String.valueOf(i);
                    if (checkedItem) {
                        locations += (locations.length() == 0) ? postValue : "." + postValue;
                    }
                    i++;
                }
                if (locations.length() == 0) {
                    showErrorReportDialog(context,question);
                    return;
                }
                // The formatted text holds product name, version, locations and question, and
                // becomes the SMS body if the request fails.
                String message = String.format(context.getString(R.string.report_error_sms_format),AppConfig.productShortName,
                        AppConfig.productVersion, locations,question);
                final String smsMessage = message;
                String url = context.getString(R.string.report_url);
                // The question is encoded, since the query string is decoded again before sending.
                String dataPortion = buildQueryString(ReportType.ERROR_REPORT,context)+"&"+
                        String.format("name=%s&phone=%s&email=%s&source=%s&detail=%s&question=%s",
                        name, phone, email, locations, detail, Uri.encode(question));
                UrlUtils.ResponseCallback resultCallback = new UrlUtils.ResponseCallback() {
                    @Override
                    public void onSuccess(String output) {
                        Map<String, String> map = new Gson().fromJson(output, new HashMap<String, String>().getClass());
                        Toast.makeText(context, map.get("message"), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(String message) {
                        //offer to send by sms
                        showRetryDialog(context, smsMessage);
                    }
                };
                // Unlike the feedback dialog, this one sends a prebuilt query string rather than a
                // parameter map.
                UrlUtils.requestWithQueryString(context, 1, url, dataPortion, resultCallback);
            }
        });
        builder.show();
    }
    public static void shareText(Context context,String data,
                                  String subject){

        // Sends plain text through the system chooser, with the subject and body as extras and the
        // chooser titled from the share_using string.
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, data);
        context.startActivity(Intent.createChooser(sendIntent,context.getResources().getString(R.string.share_using)));

    }
    public static void openAppPage(Context context){
        UrlUtils.openUrl(context,AppConfig.facebookPage);
    }
    /**
     * Yes sends the given text by SMS to AppConfig.getFirstSmsNumber(); No only closes the dialog.
     */
    private static void showRetryDialog(final Context context,final String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.oops);
        builder.setMessage(R.string.report_error_internet_failed);
        builder.setNegativeButton(R.string.no,null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SmsSender.send(context,message,AppConfig.getFirstSmsNumber());
            }
        });
        builder.show();
    }
}
