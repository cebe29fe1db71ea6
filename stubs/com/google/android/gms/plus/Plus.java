/*
 * Stand-in for Google Play services' Plus API (a sign-in service, not rebuilt here): the current
 * person and account name are those of the account the client connected to.
 */
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final String API = "plus";
    public static final String SCOPE_PLUS_PROFILE = "profile";
    public static final String SCOPE_PLUS_LOGIN = "login";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    public static final class People {
        /** The stand-in knows no one's circles: the result it delivers lists nobody. */
        public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
            return new PendingResult();
        }

        public Person getCurrentPerson(GoogleApiClient client) {
            Account account = client.getAccount();
            return account == null ? null : new Person(account.name);
        }
    }

    public static final class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccount().name;
        }
    }

    public static final class PendingResult {
        /**
         * Calls the callback at once, before returning, with an empty Result, where Google Play
         * services delivers a people result later.
         */
        public void setResultCallback(ResultCallback callback) {
            callback.onResult(new Result() {
            });
        }
    }
}
