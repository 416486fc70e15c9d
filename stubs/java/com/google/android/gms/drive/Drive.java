// Stand-in for Google Drive's Drive: only the file scope, which the app passes to GoogleApiClient.Builder.addScope.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
}
