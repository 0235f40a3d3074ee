/*
 * Builds a sharing prompt with the given title and a message picked at random from the
 * share_prompts array. The array is loaded on the first call and cached for all later calls.
 */
package com.dorbevan.ui.dialogs;

import android.content.Context;

import com.dorbevan.R;

import java.util.Random;

public class SharingActivityDialog extends SuperDialogFragment {

    private static final Random random = new Random();
    private static String[] messages;


    public static SharingActivityDialog newInstance(Context context, String title) {
        if (messages == null) {
            messages = context.getResources().getStringArray(R.array.share_prompts);
        }

        // The array must be non-empty, since nextInt(0) throws IllegalArgumentException.
        String message = messages[random.nextInt(messages.length)];

        SharingActivityDialog instance = new SharingActivityDialog();
        instance.setTitle(title);
        instance.setMessage(message);
        return instance;
    }
}
