/*
 * Maps an Account to a String chosen by the implementation.
 */
package com.melrenex.drappointmentgermanlite.vendors.autocomp;

import android.accounts.Account;

public interface AccountFilter {

	public String filter(Account accont);
	
}
