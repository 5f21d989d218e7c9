/*
 * Drives KeyProvider only through the application's ContentResolver under Robolectric. One test
 * walks a row through insert, query, update, an update that matches nothing, and delete on the
 * base URI, then checks the MIME type. The other test checks that a URI with a row id, or an
 * unknown path, is refused.
 */
package com.solsatra.android.ANMP.GloftMACS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyProviderTest {
	final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Puts the key and value columns into one ContentValues; every insert and update in these
	 * tests goes through it.
	 */
	static ContentValues pair(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		return values;
	}

	@Test
	public void otherAppsShareKeys() {
		Uri row = resolver.insert(KeyProvider.CONTENT_URI, pair("level", "3"));
		// The insert must return the base URI with the new id appended, and that id must be
		// positive; for example, id 1 gives CONTENT_URI followed by /1.
		assertEquals(ContentUris.withAppendedId(KeyProvider.CONTENT_URI, ContentUris.parseId(row)), row);
		assertTrue(ContentUris.parseId(row) > 0);
		try (Cursor cursor = resolver.query(KeyProvider.CONTENT_URI, new String[] { "value" }, "key = ?",
				new String[] { "level" }, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("3", cursor.getString(0));
		}
		assertEquals(1, resolver.update(KeyProvider.CONTENT_URI, pair("level", "4"), "key = ?", new String[] { "level" }));
		// A selection that matches no row must give a count of 0 rather than an error.
		assertEquals(0, resolver.update(KeyProvider.CONTENT_URI, pair("x", "y"), "key = ?", new String[] { "none" }));
		assertEquals(1, resolver.delete(KeyProvider.CONTENT_URI, "key = ?", new String[] { "level" }));
		assertEquals(KeyProvider.CONTENT_TYPE, resolver.getType(KeyProvider.CONTENT_URI));
	}

	@Test
	public void unknownAndIdUrisAreRefused() {
		Uri withId = ContentUris.withAppendedId(KeyProvider.CONTENT_URI, 1);
		// Each call must throw IllegalArgumentException: the id URI is refused for query, update
		// and delete, and the unknown /other path is refused for insert.
		Runnable[] refused = { () -> resolver.query(withId, null, null, null, null),
				() -> resolver.update(withId, pair("a", "b"), null, null), () -> resolver.delete(withId, null, null),
				() -> resolver.insert(Uri.parse("content://com.solsatra.android.ANMP.GloftMACS.KeyProvider/other"), pair("a", "b")) };
		for (Runnable call : refused) {
			try {
				call.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		// Of the calls on the id URI, getType alone answers null instead of throwing.
		assertNull(resolver.getType(withId));
	}
}
