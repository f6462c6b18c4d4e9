package com.zenvozo.carrymap.base.core.manager.explorer.task;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.R;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.drive.Drive;

import java.io.IOException;
import java.util.Collections;

/**
 * Manager for Google API authorization
 */
public class GoogleDriveAuthorizer {


  /**
   * Private constructor need for helper class
   */
  private GoogleDriveAuthorizer() {

  }

  /**
   * Authorize in Google services with users account name
   *
   * @param userName user account name
   * @return Access object for Google Drive
   * @throws IOException
   * @throws UserRecoverableAuthIOException
   * @throws GoogleAuthIOException
   */
  public static Drive authorize(String userName) throws IOException, UserRecoverableAuthIOException,
          GoogleAuthIOException {
    // The credential asks only for the full Drive scope and acts for the given account name.
    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(ADE.getContext(),
            Collections.singletonList("https://www.googleapis.com/auth/drive"))
            .setSelectedAccountName(userName);
    Drive driveApi = new Drive.Builder(
            AndroidHttp.newCompatibleTransport(),
            new AndroidJsonFactory(), credential)
            .setApplicationName(ADE.getContext().getString(com.zenvozo.carrymap.R.string.brend_app_name))
            .build();

    // The builder result is checked, and null is returned to the caller in that case.
    if (driveApi == null) {
      return null;
    }

    try {

      // A cheap metadata call on the root folder makes the token fetch happen now, so auth
      // failures surface here rather than on a later call.
      driveApi.files().get("root").setFields("name").execute();

    } catch (IOException e) {

      // Auth errors and JSON error responses other than 404 are passed on
      if (e instanceof GoogleAuthIOException)
        throw e;
      if (e instanceof GoogleJsonResponseException) {
        // A 404 still means the request was authorized, so the client is returned; any other JSON
        // error status is rethrown.
        if (((GoogleJsonResponseException) e).getStatusCode() != 404)
          throw e;
      }
    }

    // Other non-JSON IOExceptions from the probe are swallowed, so a client may be returned even
    // when the probe failed.
    return driveApi;
  }

}
