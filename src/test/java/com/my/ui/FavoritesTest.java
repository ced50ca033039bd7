/*
 * Checks starring a question and listing starred questions through the favorites URI. The open
 * helper resolves the activity for a view intent and waits for the first question to load; between
 * the two opens the QuestionLoader singleton is cleared, as in a restarted process, so the
 * favorites list must come from storage. Unstarring it there must show the remove toast and leave
 * the stored favorites empty.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lf.app.App;
import com.my.AppTestCase;
import com.my.test.QuestionLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FavoritesTest extends AppTestCase {
	private QuestionsActivity open(String uri) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// The class comes from the package manager's match for the URI, so the manifest's intent
		// filter is what gets tested; with no match, resolveActivity returns null and this line
		// fails.
		intent.setClassName(App.mContext, App.mContext.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class, intent).setup().get();
		// Questions arrive over HTTP, so the looper is idled until the first one is shown.
		waitFor(() -> activity.getCurQuestion() != null);
		return activity;
	}

	@Test
	public void starTogglesAndFavoritesUriListsThemAfterRestart() throws Exception {
		QuestionsActivity activity = open("questions://www.quizapp.example/question/questionList.json?paper_id=1");
		View star = activity.findViewById(App.id("test_button_favorites"));
		assertFalse(star.isActivated());
		activity.findViewById(App.id("test_layout_favorites")).performClick();
		assertTrue(star.isActivated());
		assertEquals(App.string("test_add_favorite"), ShadowToast.getTextOfLatestToast());

		// With the singleton cleared, the next loader cannot use favorites held in memory.
		QuestionLoader.mInstance = null;
		QuestionsActivity favorites = open("questions://www.quizapp.example/question/questionList.json?load_from=favorites");
		assertEquals("101", favorites.getCurQuestion().getId());
		View favoriteStar = favorites.findViewById(App.id("test_button_favorites"));
		assertTrue(favoriteStar.isActivated());
		// Clicking the layout around the star, not the star itself, is what toggles it.
		favorites.findViewById(App.id("test_layout_favorites")).performClick();
		assertFalse(favoriteStar.isActivated());
		assertEquals(App.string("test_remove_favorite"), ShadowToast.getTextOfLatestToast());
		// A fresh loader reads the favorites again, so the empty list shows the removal was
		// stored.
		QuestionLoader.mInstance = null;
		QuestionLoader.getInstance().loadFavorites();
		assertTrue(QuestionLoader.getInstance().getFavorites().isEmpty());
	}
}
