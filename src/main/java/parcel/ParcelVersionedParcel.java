/*
 * Writes and reads numbered fields in an Android Parcel. Each field record begins with a size int
 * and an id int. startField records where each record starts and back-patches the previous
 * record's size when the next one begins. seekField walks these size-prefixed records from
 * position toward dataEnd to find an id. createChild makes a nested reader or writer over the same
 * Parcel that shares the three caches and has a deeper indent.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

public final class ParcelVersionedParcel extends AbstractVersionedParcel {
    public final Parcel parcel;
    public final int dataStart;
    public final int dataEnd;
    public int position;
    public final String indent;
    public final SparseIntArray offsets;
    public int currentField;
    public int currentFieldId;

    public ParcelVersionedParcel(Parcel parcel) {
        // Starts at the parcel's current position, ends at its data size, and uses fresh caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(), new ArrayMap(), new ArrayMap());
    }

    @Override
    public final ParcelVersionedParcel createChild() {
        Parcel parcel = this.parcel;
        int pos = parcel.dataPosition();
        int nextDataStart = this.position;
        // If the parent has not advanced since its start, the child's end is the parent's own end.
        if (nextDataStart == this.dataStart) {
            nextDataStart = this.dataEnd;
        }
        String nextIndent = this.indent + "  ";
        return new ParcelVersionedParcel(parcel, pos, nextDataStart, nextIndent, readCache, writeCache, parcelizerCache);
    }

    @Override
    public final boolean seekField(int fieldId) {
        while (this.position < this.dataEnd) {
            int currentId = this.currentFieldId;
            if (currentId == fieldId) {
                return true;
            } else if (String.valueOf(currentId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            } else {
                Parcel parcel = this.parcel;
                // The stored size counts from the record's first byte, header included, so adding
                // it to position lands on the next record.
                parcel.setDataPosition(this.position);
                int fieldSize = parcel.readInt();
                this.currentFieldId = parcel.readInt();
                this.position += fieldSize;
            }
        }
        return this.currentFieldId == fieldId;
    }

    @Override
    public final void startField(int fieldId) {
        int openField = this.currentField;
        Parcel parcel = this.parcel;
        if (openField >= 0) {
            int offset = this.offsets.get(openField);
            int position = parcel.dataPosition();
            parcel.setDataPosition(offset);
            // For example, a field opened at offset 100 with the stream now at 140 gets 40 written
            // at 100, and then the position returns to 140.
            parcel.writeInt(position - offset);
            parcel.setDataPosition(position);
        }
        this.currentField = fieldId;
        this.offsets.put(fieldId, parcel.dataPosition());
        // The size is a placeholder 0 until the next startField patches it.
        parcel.writeInt(0);
        parcel.writeInt(fieldId);
    }

    public ParcelVersionedParcel(Parcel parcel, int dataStart, int dataEnd, String indent, ArrayMap readCache, ArrayMap writeCache, ArrayMap parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.offsets = new SparseIntArray();
        this.currentField = -1;
        this.currentFieldId = -1;
        this.parcel = parcel;
        this.dataStart = dataStart;
        this.dataEnd = dataEnd;
        this.position = dataStart;
        this.indent = indent;
    }
}
