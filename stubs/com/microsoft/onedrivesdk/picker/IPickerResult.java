// Stand-in for the OneDrive picker SDK's result: the picked file of this machine's OneDrive folder.
package com.microsoft.onedrivesdk.picker;

import android.net.Uri;

public interface IPickerResult {
    String getName();

    LinkType getLinkType();

    /** A file:// link to the picked file. */
    Uri getLink();
}
