/*
 * Drives the book-list screen. The main screen's featured list and letter index start it with a
 * Key and Value pair as extras, it fetches the matching books off the main thread, and a tap on a
 * row starts the volume screen with that book. Tests either check the extras of the next started
 * activity, or start the list screen themselves and wait through Until for its adapter or a toast.
 */
package com.GarriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Activity.BookActivity;
import com.GarriDor.Activity.MainActivity;
import com.GarriDor.Activity.VolumeActivity;
import com.GarriDor.Bean.BookBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BookTest extends AppTest
{
	/**
	 * Kept by StartBooks so a test can reach the started screen; StartBooks returns that screen's
	 * list view, which is what the tests check.
	 */
	private BookActivity Books;

	/**
	 * Asserts that the next started activity is the book list and that it carries this Key and
	 * Value, the same two extras StartBooks builds.
	 */
	private void AssertBookList(String Key, String Value) throws Exception
	{
		Intent Next = NextStarted(BookActivity.class);
		assertEquals(Key, Next.getStringExtra("Key"));
		assertEquals(Value, Next.getStringExtra("Value"));
	}

	private ListView StartBooks(String Key, String Value)
	{
		Bundle Extras = new Bundle();
		Extras.putString("Key", Key);
		Extras.putString("Value", Value);
		Books = Start(BookActivity.class, Extras);
		return (ListView) Books.findViewById(R.id.BookLV);
	}

	@Test
	public void FeaturedTopicOpensItsBookList() throws Exception
	{
		MainActivity Main = Start(MainActivity.class);
		// Featured row 1 sends Special value 3, so the row position is not itself the value.
		shadowOf((ListView) Main.findViewById(R.id.SpecialLV)).performItemClick(1);
		AssertBookList("Special", "3");
	}

	@Test
	public void IndexLetterAndOtherOpenTheirBookLists() throws Exception
	{
		MainActivity Main = Start(MainActivity.class);
		Main.StartSwitchDrawer();
		// Drawer row 2 is the index tab, and Idle lets the tab swap run before the grid is looked
		// up.
		shadowOf((ListView) Main.findViewById(R.id.DrawerLV)).performItemClick(2);
		Idle();
		GridView Index = (GridView) Main.findViewById(R.id.IndexGV);
		// There are 26 letters plus one last cell. Position 2 sends C, and the last cell, position
		// 26, sends -1.
		assertEquals(27, Index.getAdapter().getCount());
		shadowOf(Index).performItemClick(2);
		AssertBookList("Index", "C");
		shadowOf(Index).performItemClick(26);
		AssertBookList("Index", "-1");
	}

	@Test
	public void BookListShowsTheServersBooksAndOpensOne() throws Exception
	{
		ListView BookLV = StartBooks("Special", "1");
		Until(() -> BookLV.getAdapter() != null);
		assertEquals(3, BookLV.getAdapter().getCount());
		// The loading dialog must be closed once the adapter is set, and Idle then lays the rows
		// out so that getChildAt returns row views.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Idle();
		assertEquals("龙与魔法师", ((TextView) BookLV.getChildAt(1).findViewById(R.id.NameTV)).getText().toString());
		assertEquals("作者：高桥雪", ((TextView) BookLV.getChildAt(1).findViewById(R.id.AuthorTV)).getText().toString());

		shadowOf(BookLV).performItemClick(1);
		Intent Next = NextStarted(VolumeActivity.class);
		assertEquals("1002", ((BookBean) Next.getSerializableExtra("BookBean")).getBookID());
	}

	@Test
	public void SearchListsTheBooksWhoseNameAuthorOrIDHoldTheKeyword() throws Exception
	{
		ListView BookLV = StartBooks("KeyWord", "林夜");
		Until(() -> BookLV.getAdapter() != null);
		// The keyword matches two books by name, author or ID, and the second of them is 1005.
		assertEquals(2, BookLV.getAdapter().getCount());
		assertEquals("1005", ((BookBean) BookLV.getAdapter().getItem(1)).getBookID());
	}

	@Test
	public void BookListOfNoBooksSaysNoData() throws Exception
	{
		ListView BookLV = StartBooks("Index", "Q");
		// A result with no books only toasts and never sets an adapter, so the wait is on the
		// toast.
		Until(() -> LatestToast() != null);
		assertEquals("没有找到数据", LatestToast());
		assertNull(BookLV.getAdapter());
	}

	@Test
	public void BookListFailureIsToasted() throws Exception
	{
		// The proxy points at a closed port until the base class's @After restores it, so the
		// fetch fails; the list must then stay without an adapter and the dialog must be closed.
		ServerUnreachable();
		ListView BookLV = StartBooks("Index", "X");
		Until(() -> LatestToast() != null);
		assertNull(BookLV.getAdapter());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
