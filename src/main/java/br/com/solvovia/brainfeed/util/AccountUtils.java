package br.com.solvovia.brainfeed.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * <p>A collection of utility methods, all static.
 */
public class AccountUtils {

	/**
	 * The Google account type.
	 */
	public static final String GOOGLE = "com.google";
	
	/**
	 * Retrieves the name of the first Google account configured in 
	 * settings whose name is an e-mail address. The {@code accountType}
	 * argument is not used.
	 * 
	 * @param context The application {@link Context}
	 * @param accountType The account type (ignored)
	 * @return The accountName, or null if there is no Google account configured
	 *         with an e-mail address as name.
	 */
	public static String getAccountName(Context context, String accountType) {
		String accountName = null;
		
		// Retrieves the desired account using regex
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccounts();
		
		for (Account account : accounts) {
			if (GOOGLE.equals(account.type) 
					&& emailPattern.matcher(account.name).matches()) {
				accountName = account.name;
				break;
			}
		}		
		
		return accountName;
	}

}
