/*
 * Eagerly created singleton whose two methods each forward to the matching AccountDialogHost call
 * to show the delete-account or restore-account dialog.
 */
package com.pribevan.mars.bridge;

import pribevan.marssdk.ui.AccountDialogHost;

public class DeleteAccountBridge {
    private static final DeleteAccountBridge instance = new DeleteAccountBridge();

    public static DeleteAccountBridge getInstance() {
        return instance;
    }

    public void ShowDeleteAccountDialog()
    {
        AccountDialogHost.getInstance().showDeleteAccountDialog();
    }
    public void ShowRestoreAccountDialog()
    {
        AccountDialogHost.getInstance().showRestoreAccountDialog();
    }
}
