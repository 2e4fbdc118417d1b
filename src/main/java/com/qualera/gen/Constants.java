/*
 * Holds two plain-text templates whose bracketed names are placeholders, and licenseTemplate has a
 * [TermsAndConditions] placeholder where the terms text belongs. Both fields are public, static
 * and not final, so any code can replace a template at run time.
 */
package com.qualera.gen;

/**
 * Text templates for AppConfig.fillTemplate. They hold no '$' or '\', since the filled values go
 * through Matcher.replaceAll.
 */
public class Constants {

    public static String termsAndConditions =
            "1. [ProductName] is licensed to you for use on one device. It is not sold to you.\n" +
            "2. An activation code works only with the product key it was issued for.\n" +
            "3. The questions and answers are for practice. They are not the [ExamName] itself.\n" +
            "4. Copying, selling or sharing the content of [ProductName] is not allowed.";

    public static String licenseTemplate =
            "[ProductName] version [ProductVersion]\n" +
            "Product key: [ProductKey]\n\n" +
            "[TermsAndConditions]\n\n" +
            "Support: [SupportEmailAddress], [SupportPhoneNumber]";
}
