/*
 * Abstract content provider base that holds one per-thread transaction flag, unset on every thread
 * until assigned.
 */
package com.mivorio.dev137436.app458906;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

	private final ThreadLocal<Boolean> inTransaction;

	public SQLiteContentProvider() {

		inTransaction = new ThreadLocal<Boolean>();
	}

}
