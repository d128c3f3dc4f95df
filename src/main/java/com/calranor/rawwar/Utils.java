/*
 * Shows and hides one indeterminate, non-cancelable progress dialog over
 * GameActivity.m_gameActivity for the engine. Either call may come from any thread, because each
 * posts its work to the UI thread, and the static dialog field is read and written only there.
 */
package com.calranor.rawwar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

class Utils
{
    /**
     * Non-null exactly while a dialog is showing. hideProgressIndicator resets it to null so that
     * the next show builds a fresh dialog.
     */
    private static ProgressDialog s_progressDialog = null;

    public static AlertDialog.Builder getAlertDialogBuilder(Context context)
    {
        return new AlertDialog.Builder(context);
    }

    /**
     * Called by the engine while it waits, e.g. on the network. A second call keeps the one shown.
     */
    public static void showProgressIndicator()
    {
        GameActivity.m_gameActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (s_progressDialog == null)
                {
                    // Not cancelable, so the back key cannot remove it. Only hideProgressIndicator
                    // dismisses it.
                    s_progressDialog = new ProgressDialog(GameActivity.m_gameActivity);
                    s_progressDialog.setIndeterminate(true);
                    s_progressDialog.setCancelable(false);
                    s_progressDialog.show();
                }
            }
        });
    }

    public static void hideProgressIndicator()
    {
        GameActivity.m_gameActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (s_progressDialog != null)
                {
                    s_progressDialog.dismiss();
                    s_progressDialog = null;
                }
            }
        });
    }
}
