/*
 * Converts a User into Kahuna SDK credentials. The login is sent as both username and email, and
 * the numeric id is sent as user_id text.
 */
package com.dorbevan.application.factory;

import com.dorbevan.commons.model.User;
import com.kahuna.sdk.IKahunaUserCredentials;
import com.kahuna.sdk.Kahuna;

public class KahunaUserCredentialsFactory {

    /**
     * Private constructor, so the class is used only through the static create.
     */
    private KahunaUserCredentialsFactory() {
    }

    public static IKahunaUserCredentials create(User user) {
        IKahunaUserCredentials credentials = Kahuna.getInstance().createUserCredentials();

        credentials.add("username", user.login);
        credentials.add("email", user.login);
        credentials.add("user_id", String.valueOf(user.id));

        return credentials;
    }

}
