/*
 * Measures how far two boxes push into each other, where each box has a shared position and a
 * size. separate tests for overlap on x and y and returns null when the boxes are apart. Otherwise
 * it returns a new push vector and also stores only its smaller axis in the reused force field.
 */
package main;

public class SeparationForce {
    Vec3 position;
    Vec3 offset;
    Vec3 force;

    public SeparationForce(Vec3 pos, Vec3 off) {
        this.offset = new Vec3(0, 0, 0);
        this.force = new Vec3(0, 0, 0);
        this.position = pos;
        this.offset.copyFrom(off);
    }

    public final void release() {
        this.position = null;
        this.offset = null;
        this.force = null;
    }

    public final Vec3 separate(SeparationForce other, boolean flag) {
        this.force.set(0, 0, 0);
        Vec3 result = new Vec3(0, 0, 0);
        int dx = this.position.x - other.position.x;
        int dy = this.position.y - other.position.y;
        // The overlap limit is half the summed sizes, so sizes 40 and 20 give a limit of 30 on
        // that axis.
        int minX = (this.offset.x + other.offset.x) / 2;
        int minY = (this.offset.y + other.offset.y) / 2;
        boolean overlapX = Math.abs(dx) < minX;
        boolean overlapY = Math.abs(dy) < minY;
        if (!overlapX || !overlapY) {
            return null;
        }
        int dz = this.position.z - other.position.z;
        // A height gap from 0 to 40960 returns only that gap in z and leaves force at zero.
        if (dz >= 0 && dz <= 40960) {
            result.z = dz;
            return result;
        }
        if (dx >= 0) {
            // Penetration depth toward this box's side, capped at 40960. With dx 10 and minX 30 it
            // is 20, and with dx -10 it is -20.
            result.x = minX - dx;
            if (result.x > 40960) {
                result.x = 40960;
            }
        } else {
            result.x = -minX - dx;
            if (result.x < -40960) {
                result.x = -40960;
            }
        }
        if (dy >= 0) {
            result.y = minY - dy;
            if (result.y > 40960) {
                result.y = 40960;
            }
        } else {
            result.y = -minY - dy;
            if (result.y < -40960) {
                result.y = -40960;
            }
        }
        // Ties go to y.
        if (Math.abs(result.x) < Math.abs(result.y)) {
            this.force.x = result.x;
        } else {
            this.force.y = result.y;
        }
        return result;
    }

    public SeparationForce() {
    }
}
