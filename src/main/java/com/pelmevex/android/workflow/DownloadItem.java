/*
 * Describes one download: source url, target file and a fixed size, with redirect starting as
 * null. RETURN_FETCH_OK is 0 and RETURN_FETCH_FAILED is -1.
 */
package com.pelmevex.android.workflow;

public class DownloadItem
{
    public static final int RETURN_FETCH_OK = 0;
    public static final int RETURN_FETCH_FAILED = -1;

    public final long size;
    public String file;
    public String url;
    public String redirect;

    public DownloadItem(String url, String file, long size)
    {
        this.url = url;
        this.file = file;
        this.size = size;
        redirect = null;
    }
}
