/*
 * Tests ParcelVersionedParcel's field layout. A writer marks fields by id with startField while
 * values are written straight to the Parcel. A fresh reader at position 0 finds them again with
 * seekField, skipping fields it is not asked for. A child created inside a field reads only that
 * nested range and shares the parent's caches.
 */
package com.evrinor.casino

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import parcel.ParcelVersionedParcel

@RunWith(RobolectricTestRunner::class)
class ParcelTest {
    @Test
    fun fieldsAreFoundAgainByAReader() {
        val p = Parcel.obtain()
        val w = ParcelVersionedParcel(p)
        w.startField(1)
        p.writeInt(11)
        w.startField(3)
        p.writeString("three")
        w.startField(4)
        p.writeLong(44L)
        // Field 9 has no body; opening it closes field 4, so field 4's range has an end.
        w.startField(9)

        p.setDataPosition(0)
        val r = ParcelVersionedParcel(p)
        // Field 1 is skipped, leaving the Parcel at field 3's string.
        assertTrue(r.seekField(3))
        assertEquals("three", p.readString())
        assertTrue(r.seekField(4))
        assertEquals(44L, p.readLong())

        p.setDataPosition(0)
        val again = ParcelVersionedParcel(p)
        // A miss returns false, yet the same reader still finds field 3 afterwards.
        assertFalse(again.seekField(2))
        assertTrue(again.seekField(3))
        p.recycle()
    }

    @Test
    fun childReadsTheNestedRange() {
        val p = Parcel.obtain()
        val w = ParcelVersionedParcel(p)
        w.startField(1)
        val nested = w.createChild()
        nested.startField(1)
        p.writeInt(5)
        nested.startField(2)
        p.writeInt(6)
        // Opening nested field 3 closes nested field 2; w.startField(2) then closes outer field 1
        // around the nested range.
        nested.startField(3)
        w.startField(2)
        p.writeInt(9)
        w.startField(3)

        p.setDataPosition(0)
        val r = ParcelVersionedParcel(p)
        assertTrue(r.seekField(1))
        val child = r.createChild()
        assertSame(r.readCache, child.readCache)
        assertSame(r.parcelizerCache, child.parcelizerCache)
        assertTrue(child.seekField(2))
        assertEquals(6, p.readInt())
        // The child's range end is checked against the parent's position, and the parent then
        // finds its field 2 past the nested data.
        assertEquals(r.position, child.dataEnd)
        assertTrue(r.seekField(2))
        assertEquals(9, p.readInt())
        p.recycle()
    }
}
