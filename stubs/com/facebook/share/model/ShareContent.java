// Stand-in for the Facebook SDK (com.facebook.share.model.ShareContent): what the share dialog is
// asked to share (a link or photos).
package com.facebook.share.model;

public abstract class ShareContent {
    ShareContent() {
    }
}
