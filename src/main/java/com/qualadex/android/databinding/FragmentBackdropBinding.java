// View binding of res/layout/fragment_backdrop.xml, in the form the Android build generates.
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds one reference for each view with an id in fragment_backdrop, all found once in bind. The
 * three-argument inflate matches the function type that BaseBindingFragment takes.
 */
public final class FragmentBackdropBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionClear;

  @NonNull
  public final LinearLayout actionsHolder;

  @NonNull
  public final Button actionVoteDown;

  @NonNull
  public final Button actionVoteUp;

  @NonNull
  public final NestedScrollView backdropContentScrollView;

  @NonNull
  public final FrameLayout backdropHeader;

  @NonNull
  public final TextInputLayout chatInputLayout;

  @NonNull
  public final TextInputEditText chatInputText;

  @NonNull
  public final TextView hint;

  @NonNull
  public final FrameLayout hintHolder;

  @NonNull
  public final LinearLayout lastResponseSuggestions;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout shortcuts;

  private FragmentBackdropBinding(@NonNull LinearLayout rootView, @NonNull Button actionClear,
      @NonNull LinearLayout actionsHolder, @NonNull Button actionVoteDown,
      @NonNull Button actionVoteUp, @NonNull NestedScrollView backdropContentScrollView,
      @NonNull FrameLayout backdropHeader, @NonNull TextInputLayout chatInputLayout,
      @NonNull TextInputEditText chatInputText, @NonNull TextView hint,
      @NonNull FrameLayout hintHolder, @NonNull LinearLayout lastResponseSuggestions,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout shortcuts) {
    this.rootView = rootView;
    this.actionClear = actionClear;
    this.actionsHolder = actionsHolder;
    this.actionVoteDown = actionVoteDown;
    this.actionVoteUp = actionVoteUp;
    this.backdropContentScrollView = backdropContentScrollView;
    this.backdropHeader = backdropHeader;
    this.chatInputLayout = chatInputLayout;
    this.chatInputText = chatInputText;
    this.hint = hint;
    this.hintHolder = hintHolder;
    this.lastResponseSuggestions = lastResponseSuggestions;
    this.recyclerView = recyclerView;
    this.shortcuts = shortcuts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The same LinearLayout that bind cast at the end of its lookups.
    return rootView;
  }

  @NonNull
  public static FragmentBackdropBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have nothing to resolve against until the view
    // is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackdropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, then adds the view by hand.
    // inflate(..., true) would return the parent, but bind needs the layout's own root. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_backdrop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackdropBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // When a lookup fails, the code breaks out of this labelled block with id still holding the
    // one that failed, so the exception below names it. For example, if hint is absent, the checks
    // from action_clear through chat_input_text pass, id is R.id.hint, and the message ends in
    // that resource's package:id/hint name.
    missingId: {
      id = R.id.action_clear;
      // findChildViewById searches the children of rootView, not rootView itself, so none of these
      // ids can be the root's own id.
      Button actionClear = ViewBindings.findChildViewById(rootView, id);
      if (actionClear == null) {
        break missingId;
      }

      id = R.id.actions_holder;
      LinearLayout actionsHolder = ViewBindings.findChildViewById(rootView, id);
      if (actionsHolder == null) {
        break missingId;
      }

      id = R.id.action_vote_down;
      Button actionVoteDown = ViewBindings.findChildViewById(rootView, id);
      if (actionVoteDown == null) {
        break missingId;
      }

      id = R.id.action_vote_up;
      Button actionVoteUp = ViewBindings.findChildViewById(rootView, id);
      if (actionVoteUp == null) {
        break missingId;
      }

      id = R.id.backdrop_content_scroll_view;
      NestedScrollView backdropContentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (backdropContentScrollView == null) {
        break missingId;
      }

      id = R.id.backdrop_header;
      FrameLayout backdropHeader = ViewBindings.findChildViewById(rootView, id);
      if (backdropHeader == null) {
        break missingId;
      }

      id = R.id.chat_input_layout;
      TextInputLayout chatInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatInputLayout == null) {
        break missingId;
      }

      id = R.id.chat_input_text;
      TextInputEditText chatInputText = ViewBindings.findChildViewById(rootView, id);
      if (chatInputText == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.hint_holder;
      FrameLayout hintHolder = ViewBindings.findChildViewById(rootView, id);
      if (hintHolder == null) {
        break missingId;
      }

      id = R.id.last_response_suggestions;
      LinearLayout lastResponseSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (lastResponseSuggestions == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.shortcuts;
      LinearLayout shortcuts = ViewBindings.findChildViewById(rootView, id);
      if (shortcuts == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout for this cast to succeed.
      return new FragmentBackdropBinding((LinearLayout) rootView, actionClear, actionsHolder,
          actionVoteDown, actionVoteUp, backdropContentScrollView, backdropHeader, chatInputLayout,
          chatInputText, hint, hintHolder, lastResponseSuggestions, recyclerView, shortcuts);
    }
    // getResourceName gives the package:type/entry form of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
