/*
 * Declares a dialog fragment that adds nothing to its base class.
 */
package com.bravivan.yicloudstore.dialog;

import com.bravivan.yicloudstore.base.BaseDialogFragment;

public class AuthImageDialog extends BaseDialogFragment {
}
