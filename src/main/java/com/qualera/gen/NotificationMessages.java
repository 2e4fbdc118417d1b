/*
 * Holds the HTML snippet shown when no notification content is available.
 */
package com.qualera.gen;

public class NotificationMessages {
    public static String
            emptyNoticeHtml = "" +
           "<div style='font-family:calibre;font-size:18px;text-align:center;'>" +
           " <p>Notification not available. Please refresh.</p>" +
           " </div>";
}
