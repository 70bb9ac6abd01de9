// Stand-in for Play Games' Snapshot (not to be had), under the names called: a() its metadata
// (j() last modified), b() its contents (d() read, a(byte[]) write).
package com.google.android.gms.games.snapshot;

public class Snapshot {
	public final String name;
	final Metadata metadata;
	final Contents contents;

	public Snapshot(String name, byte[] data, long lastModified) {
		this.name = name;
		this.metadata = new Metadata(lastModified);
		this.contents = new Contents(data);
	}

	public Metadata a() {
		return metadata;
	}

	public Contents b() {
		return contents;
	}

	public static class Metadata {
		final long lastModified;

		Metadata(long lastModified) {
			this.lastModified = lastModified;
		}

		public long j() {
			return lastModified;
		}
	}

	public static class Contents {
		byte[] data;

		Contents(byte[] data) {
			this.data = data;
		}

		public byte[] d() {
			return data;
		}

		public boolean a(byte[] content) {
			data = content;
			return true;
		}
	}
}
