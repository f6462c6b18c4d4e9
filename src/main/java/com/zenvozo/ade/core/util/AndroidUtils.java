package com.zenvozo.ade.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.FileProvider;

import com.zenvozo.ade.R;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.message.Message;

import java.io.File;

/**
 * Intents for the usual hand-overs to other applications (open, share, mail, browse) and small
 * text helpers. Files leave the app through its FileProvider ("&lt;package&gt;.provider").
 */
public class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * The whole text in the given color.
     */
    public static CharSequence getColoredString(String text, int color) {
        SpannableString spannable = new SpannableString(text);
        // Covers the whole text; with EXCLUSIVE_EXCLUSIVE, text later inserted at either end stays
        // uncolored.
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * A view intent for the file with the given content type; an error when the file is missing
     * or can't be handed out.
     */
    public static Result<Intent> open(File file, String contentType, Context context) {
        // A missing file gives a message, not an exception.
        if (file == null || !file.exists()) {
            return new Result<>(new Message(R.string.header_sorry, R.string.msg_file_not_found));
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FileProvider throws for a file outside the provider's configured paths; the catch
            // below turns that into an error result.
            intent.setDataAndType(uriFromFile(file, context), contentType);
            // Lets the receiving app read the content uri without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return new Result<>(intent);
        } catch (Exception e) {
            return new Result<>(new Message(R.string.header_sorry, R.string.msg_failed_open_file), e);
        }
    }

    /**
     * A browser intent for the url; an error when the url is empty or not a web address.
     */
    public static Result<Intent> openWebsite(String url) {
        // Trimmed first; an empty url gives null and is refused.
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url.trim());
        // A bare host without a scheme parses without scheme or host and is refused.
        if (uri == null || uri.getScheme() == null || uri.getHost() == null) {
            return new Result<>(new Message(R.string.header_sorry, R.string.msg_failed_open_site));
        }
        return new Result<>(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * A mail intent to the addresses with subject, text and an optional attached file.
     */
    public static Result<Intent> sendEmail(String[] emails, String subject, String text, File attachment) {
        // Without attachment, SENDTO with mailto reaches mail apps only. An attachment needs SEND,
        // which carries EXTRA_STREAM, typed as a mail message.
        Intent intent = new Intent(attachment == null ? Intent.ACTION_SENDTO : Intent.ACTION_SEND);
        if (attachment == null) {
            intent.setData(Uri.parse("mailto:"));
        } else {
            intent.setType("message/rfc822");
            // The uri comes from the application context in ADE, so ADE must be initialized.
            intent.putExtra(Intent.EXTRA_STREAM, uriFromFile(attachment, ADE.getContext()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return new Result<>(intent);
    }

    /**
     * A send intent carrying plain text; the caller wraps it in a chooser.
     */
    public static Intent share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * A chooser with the given title for sending the file to another application.
     */
    public static Intent share(File file, Context context, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Any type, so every app that takes a shared stream is offered.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uriFromFile(file, context));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        // The grant flag goes on the chooser as well, so the read permission reaches the app
        // picked there.
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return chooser;
    }

    private static Uri uriFromFile(File file, Context context) {
        // The authority must match the provider declared in the manifest: the package name
        // followed by ".provider".
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }
}
