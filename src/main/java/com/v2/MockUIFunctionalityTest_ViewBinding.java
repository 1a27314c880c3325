/*
 * Connects MockUIFunctionalityTest's annotated fields and click methods to views found under a
 * root view, as ButterKnife's generated bindings do. The constructor fills both fields and
 * attaches debouncing click listeners that forward to onPairClicked and sendMessageClicked. It
 * keeps the two button views so that unbind can detach their listeners and clear every reference.
 * unbind may run only once.
 */
package com.v2;

import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlenor.webrtc.R;

public class MockUIFunctionalityTest_ViewBinding implements Unbinder {
  private MockUIFunctionalityTest target;

  private View pairView;

  private View sendMessageView;

  public MockUIFunctionalityTest_ViewBinding(MockUIFunctionalityTest target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type. The
    // quoted text names the field in that error.
    target.nsdUI = Utils.findRequiredViewAsType(source, R.id.nsd_ui_include, "field 'nsdUI'", ConstraintLayout.class);
    target.edtMessage = Utils.findRequiredViewAsType(source, R.id.edt_message, "field 'edtMessage'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_pair, "method 'onPairClicked'");
    pairView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPairClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_sendMessage, "method 'sendMessageClicked'");
    sendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendMessageClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MockUIFunctionalityTest target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nsdUI = null;
    target.edtMessage = null;

    pairView.setOnClickListener(null);
    pairView = null;
    sendMessageView.setOnClickListener(null);
    sendMessageView = null;
  }
}
