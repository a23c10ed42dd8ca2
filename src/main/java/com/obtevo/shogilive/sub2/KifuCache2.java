/*
 * Provides a growable int array with a count, used in several ways depending on the caller. As a
 * stack, the count is the number of items. As a flat list of triples, items can be swapped and
 * quicksorted. As a bit mask of set slots, it backs the flagged-value methods. As a
 * most-recent-first list of kifu ids, it is capped at 1000 and persisted to KifuCache.dat, one id
 * per line. The recency methods assume the 1000-slot array that the default constructor mode
 * creates.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class KifuCache2 {
    /**
     * Normally the number of used slots; setFlaggedValue and getFlaggedValue instead treat it as a
     * bit mask of set indices.
     */
    public int count;
    public int[] items;

    /**
     * Modes 1 and 2 allocate 10 slots; any other mode allocates 1000, matching the cache cap in
     * load and addKifu. The flag is not read.
     */
    public KifuCache2(int mode, boolean flag) {
        switch (mode) {
            case 1:
                this.items = new int[10];
                return;
            case 2:
                this.items = new int[10];
                return;
            default:
                this.items = new int[1000];
                this.count = 0;
                return;
        }
    }

    public KifuCache2(int size) {
        this.items = new int[size];
    }

    /*
     * Swaps the triples starting at the two indices.
     */
    public void swap(int first, int second) {
        int temp = this.items[first];
        this.items[first] = this.items[second];
        this.items[second] = temp;
        temp = this.items[first + 1];
        this.items[first + 1] = this.items[second + 1];
        this.items[second + 1] = temp;
        temp = this.items[first + 2];
        this.items[first + 2] = this.items[second + 2];
        this.items[second + 2] = temp;
    }

    /**
     * Linear search of the first count items; returns the first matching index or -1.
     */
    public int indexOf(int value) {
        for (int i = 0; i < this.count; ++i) {
            if (value != this.items[i]) continue;
            return i;
        }
        return -1;
    }

    /*
     * Here count is used as a bit mask; bit 7 marks items[7] as set.
     */
    public int getFlaggedValue() {
        if ((this.count & 128) != 0) {
            return this.items[7];
        }
        // 65535 is returned when bit 7 (mask 128) is clear.
        return 65535;
    }

    /**
     * Count is reset first, so a missing file leaves the list empty. Lines past the 1000th are
     * logged and skipped. A non-numeric line ends loading, keeping the ids read before it.
     */
    public void load(Context activity) {
        String text = AppPrefs.readFileOrNull(activity, "KifuCache.dat");
        this.count = 0;
        if (text == null) {
            Log.d("ShogiLive", "*** KifuCache load str == null");
            return;
        }
        try {
            int lineIndex = 0;
            String[] lines = text.split("\n");
            Log.d("ShogiLive", "lines.length=" + lines.length);
            while (lineIndex < lines.length) {
                String line = lines[lineIndex++];
                if (line == null) break;
                int value = Integer.parseInt(line);
                if (this.count >= 1000) {
                    Log.d("ShogiLive", "*** KifuCache registNoSort over " + value);
                    continue;
                }
                this.items[this.count] = value;
                ++this.count;
            }
            return;
        } catch (Exception exception) {
            Log.e("ShogiLive", "*** KifuCache load " + exception.getMessage());
            return;
        }
    }

    /**
     * Returns the top item without removing it, or fallback when count is 0.
     */
    public int popOrDefault(int fallback) {
        if (this.count > 0) {
            fallback = this.items[this.count - 1];
        }
        return fallback;
    }

    /**
     * The caller must ensure count > 0; at 0 the index becomes -1 and the array access throws.
     */
    public int pop() {
        return this.items[--this.count];
    }

    public void push(int value) {
        // Capacity doubles when full, for example from 10 to 20 slots.
        if (this.count >= this.items.length) {
            this.items = Arrays.copyOf(this.items, this.items.length * 2);
        }
        this.items[this.count] = value;
        ++this.count;
    }

    /**
     * Stores first+offset, second+offset and offset; for example, (3, 5, 10) appends 13, 15, 10.
     * One doubling is done when end reaches the length.
     */
    public void pushTriple(int first, int second, int offset) {
        int start = this.count;
        int end = start + 3;
        if (end >= this.items.length) {
            this.items = Arrays.copyOf(this.items, this.items.length * 2);
        }
        this.items[start] = first + offset;
        this.items[start + 1] = second + offset;
        this.items[start + 2] = offset;
        this.count = end;
    }

    public void pushQuad(int first, int second, int third, int fourth) {
        int start = this.count;
        int end = start + 4;
        if (end >= this.items.length) {
            this.items = Arrays.copyOf(this.items, this.items.length * 2);
        }
        this.items[start] = first;
        this.items[start + 1] = second;
        this.items[start + 2] = third;
        this.items[start + 3] = fourth;
        this.count = end;
    }

    /*
     * Quicksort over triples, ordered by their first and then second value;
     * the triple at high is the pivot.
     */
    public void sort(int low, int high) {
        // Low and high are the start indices of triples, so a full sort is sort(0, count - 3).
        // Last marks the end of the "not greater than pivot" region, starting one triple before
        // low. After the loop the pivot moves to last + 3. The left part ends at last, and the
        // right part starts at last + 6, just past the pivot.
        if (low < high) {
            int last = low - 3;
            for (int current = low; current < high; current += 3) {
                int value = this.items[current];
                int pivot = this.items[high];
                if (value < pivot || value == pivot && this.items[current + 1] <= this.items[high + 1]) {
                    last += 3;
                    this.swap(last, current);
                }
            }
            this.swap(last + 3, high);
            this.sort(low, last);
            last += 6;
            this.sort(last, high);
        }
    }

    /**
     * Moves kifuId to the front, shifting earlier ids back by one. For example, [5, 8, 2] plus 2
     * gives [2, 5, 8], and then plus 9 gives [9, 2, 5, 8].
     */
    public void addKifu(Context context, int kifuId) {
        int[] values = this.items;
        int position = this.indexOf(kifuId);
        if (position >= 0) {
            int i = position;
            while (i > 0) {
                values[i] = values[i - 1];
                --i;
            }
            values[0] = kifuId;
        } else {
            // When the list is full, the oldest id's .kif file is deleted from the cache directory
            // and that slot is overwritten by the shift.
            if (this.count >= 1000) {
                position = this.count - 1;
                String fileName = "" + values[position] + ".kif";
                Log.d("ShogiLive", "KifuCache delete_file " + fileName);
                if (!new java.io.File(context.getCacheDir(), fileName).delete()) {
                    androidx.activity.b_2.u("*** KifuCache delete_file error ", fileName, "ShogiLive");
                }
            } else {
                ++this.count;
            }
            position = this.count - 1;
            while (position > 0) {
                values[position] = values[position - 1];
                --position;
            }
            values[0] = kifuId;
        }
        // The whole list is rewritten each time; a save failure is only logged, and the in-memory
        // order stays updated.
        try {
            StringBuffer stringBuffer = new StringBuffer();
            position = 0;
            while (position < this.count) {
                stringBuffer.append(values[position] + "\n");
                ++position;
            }
            AppPrefs.saveFile(context, "KifuCache.dat", stringBuffer.toString());
            return;
        } catch (Exception exception) {
            Log.d("ShogiLive", "save " + exception);
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Sets bit index in count and stores the value there; indices outside the array are ignored.
     */
    public void setFlaggedValue(int index, int value) {
        if (index >= 0 && index < this.items.length) {
            this.count = 1 << index | this.count;
            this.items[index] = value;
        }
    }

}
