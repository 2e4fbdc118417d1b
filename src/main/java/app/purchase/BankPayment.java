/*
 * Normalises the four typed fields in the constructor, then checks them one at a time in isValid.
 * The check stops at the first problem and leaves its text in message. getSmsBody joins the
 * normalised values with stars without checking them, so isValid comes first.
 */
package app.purchase;

import com.qualera.gen.AppConfig;

/**
 * A bank deposit the user reports. The details go by SMS to the support phone, so message tells
 * what is wrong or, for valid details, what happens next.
 */
public class BankPayment {
    String bank, accountName, accountNumber, amount;
    public String message = "";

    public BankPayment(String bank, String accountName, String accountNumber, String amount) {
        this.bank = bank.trim();
        this.accountName = accountName.trim();
        // All whitespace is removed, so "0123 456 789" becomes the ten digits "0123456789".
        this.accountNumber = accountNumber.replaceAll("\\s", "");
        // Commas and whitespace are dropped, so "5,000.50" becomes "5000.50".
        this.amount = amount.replaceAll("[,\\s]", "");
    }

    public boolean isValid() {
        if (bank.length() == 0) {
            message = "Please type the name of the bank you paid into.";
            return false;
        }
        if (accountName.length() == 0) {
            message = "Please type the depositor's name on the teller.";
            return false;
        }
        if (!accountNumber.matches("^\\d{10}$")) {
            message = "The account number must have 10 digits.";
            return false;
        }
        // The pattern allows at most two decimals; the value test then rejects "0" and "0.00".
        if (!amount.matches("^\\d+(\\.\\d{1,2})?$") || Double.valueOf(amount) <= 0) {
            message = "Please type the amount paid, in figures.";
            return false;
        }
        message = "Thank you. Send the SMS that opens now to our support line; your activation key follows once the payment is confirmed.";
        return true;
    }

    public String getSmsBody() {
        // For example "BANK*First Bank*Ada Obi*0123456789*5000.50*" followed by the product key.
        return "BANK*" + bank + "*" + accountName + "*" + accountNumber + "*" + amount + "*" + AppConfig.productKey;
    }
}
