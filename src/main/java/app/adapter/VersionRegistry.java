/*
 * Builds a space-separated "name/version" summary from a set of libraries once, at construction.
 * describe() then appends whatever the shared store currently holds, reading the store's set while
 * synchronized on that same set.
 */
package app.adapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.adapter.c_2;

public final class VersionRegistry {

	public final String versionSummary;
	public final c_2 versionStore;

	public VersionRegistry(Set<LibraryVersion> versions, c_2 versionStore) {
		this.versionSummary = joinVersions(versions);
		this.versionStore = versionStore;
	}

	/**
	 * Iterates in the set's own order. For example, {a/1, b/2} yields "a/1 b/2", and an empty set
	 * yields "".
	 */
	public static String joinVersions(Set<LibraryVersion> list) {
		StringBuilder sb = new StringBuilder();

		Iterator<LibraryVersion> iterator = list.iterator();
		while (iterator.hasNext()) {
			LibraryVersion library = iterator.next();
			sb.append(library.libraryName).append('/').append(library.version);
			// The space is added only when another entry follows, so the result never ends with a
			// separator.
			if (iterator.hasNext()) sb.append(' ');
		}

		return sb.toString();
	}

	public final String describe() {
		String libraryVersions = versionSummary;
		c_2 store = versionStore;
		Set<LibraryVersion> extensionLibraryVersions;
		// Holds the set's own monitor for the read, so this view is obtained under the same lock
		// that other users of store.b can take.
		synchronized ((HashSet) store.b) {
			extensionLibraryVersions = Collections.unmodifiableSet((HashSet) store.b);
		}

		// With no extra entries, the cached summary is returned unchanged and the store is not
		// asked for anything else.
		if (extensionLibraryVersions.isEmpty()) {
			return libraryVersions;
		}

		return libraryVersions + ' '
				+ joinVersions(store.u());
	}
}
