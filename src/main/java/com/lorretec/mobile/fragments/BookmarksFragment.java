/*
 * Builds the Bookmarks tab by inflating a list layout and attaching a BookmarkListAdapter built
 * from the fragment-scoped BookmarksViewModel. It observes the model's bookmarks so that each
 * change toggles the empty-state text and re-runs the adapter.
 */
package com.lorretec.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.lorretec.mobile.adapters.BookmarkListAdapter;
import com.lorretec.mobile.databinding.BookmarksListViewContainerBinding;
import com.lorretec.mobile.viewmodels.BookmarksViewModel;

/**
 * Bookmarks tab: the configured bookmarks with their icons, or the no_items text when there are
 * none.
 */
public final class BookmarksFragment extends Fragment
{
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        BookmarksListViewContainerBinding binding = BookmarksListViewContainerBinding.inflate(inflater, container, false);
        BookmarksViewModel viewModel = new ViewModelProvider(this).get(BookmarksViewModel.class);
        // The adapter receives the activity as context and the same view model instance that is
        // observed below.
        BookmarkListAdapter adapter = new BookmarkListAdapter(requireActivity(), viewModel);
        binding.listView.setAdapter(adapter);
        // Observing with the view lifecycle owner stops callbacks once the view is destroyed, so
        // the captured binding is not touched afterwards.
        viewModel.getBookmarks().observe(getViewLifecycleOwner(), bookmarks -> {
            // An empty collection shows no_items; otherwise GONE removes it from layout rather
            // than only hiding it.
            binding.noItems.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.execute();
        });
        return binding.getRoot();
    }
}
