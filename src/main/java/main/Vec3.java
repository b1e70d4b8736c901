/*
 * Mutable integer triple; set, copyFrom and add overwrite or accumulate its own fields in place
 * and return nothing.
 */
package main;

public final class Vec3 {
	public int x, y, z;

	public Vec3() {
		this.x = this.y = this.z = 0;
	}

	public Vec3(int x, int y, int z) {
		set(x, y, z);
	}

	public final void set(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void copyFrom(Vec3 v) {
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}

	public final void add(Vec3 v) {
		this.x += v.x;
		this.y += v.y;
		this.z += v.z;
	}
}
