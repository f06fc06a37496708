/*
 * Serializable orientation choices: three stateless singletons, plus Other, which wraps a raw int
 * code. Being Serializable, a value can be carried in an Intent or a Bundle.
 */
package com.teltelin.internal;

import java.io.Serializable;

public interface ScreenOrientation extends Serializable {

    /**
     * Equality is by type rather than by identity, so a copy created by deserialization still
     * equals instance. hashCode is a fixed constant, so every Landscape value hashes the same.
     */
    final class Landscape implements ScreenOrientation {
        public static final Landscape instance = new Landscape();

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Landscape)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return 1378079227;
        }

        @Override
        public final String toString() {
            return "Landscape";
        }
    }

    /**
     * Equality and hashing use the code alone; for example, new Other(7) equals a second new
     * Other(7), and both print Other(value=7).
     */
    final class Other implements ScreenOrientation {
        public Other(int code) {
            this.value = code;
        }

        public final int value;

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Other)) {
                return false;
            }
            Other other = (Other) o;
            return value == other.value;
        }

        @Override
        public final int hashCode() {
            return Integer.hashCode(value);
        }

        @Override
        public final String toString() {
            return "Other(value=" + value + ")";
        }
    }

    /**
     * Same type-based equality as Landscape, with its own fixed hash.
     */
    final class Portrait implements ScreenOrientation {
        public static final Portrait instance = new Portrait();

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Portrait)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return -1212091301;
        }

        @Override
        public final String toString() {
            return "Portrait";
        }
    }

    /**
     * Same type-based equality as Landscape, with its own fixed hash.
     */
    final class Sensor implements ScreenOrientation {
        public static final Sensor instance = new Sensor();

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Sensor)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return 79740026;
        }

        @Override
        public final String toString() {
            return "Sensor";
        }
    }
}
