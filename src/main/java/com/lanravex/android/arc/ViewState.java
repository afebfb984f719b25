/*
 * Screen states for updateViewState: Loading and Finish swap layouts, and Failed shows an error
 * dialog.
 */
package com.lanravex.android.arc;

enum ViewState {
    Loading,
    Finish,
    Failed,;
  }
