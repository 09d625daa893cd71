/*
 * Holds six integer layout values: count, size, length, start, min and max. The end is derived
 * from them, and each value can be set from an int or from a decimal string.
 */
package layout;

public class PageMetrics {
    public int count;
    public int length;
    public int max;
    public int min;
    public int size;
    public int start;

    public int getCount() {
        return this.count;
    }

    public int getSize() {
        return this.size;
    }

    public int getLength() {
        return this.length;
    }

    public int getStart() {
        return this.start;
    }

    /**
     * Computed on each call from the two fields, e.g. start 10 with length 5 gives 15.
     */
    public int getEnd() {
        return getStart() + getLength();
    }

    public int getMin() {
        return this.min;
    }

    public int getMax() {
        return this.max;
    }

    /**
     * The string setters parse with Integer.parseInt, so null, blank or non-numeric text throws
     * NumberFormatException and the field keeps its old value.
     */
    public void setCount(String count) {
        this.count = Integer.parseInt(count);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(String size) {
        this.size = Integer.parseInt(size);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLength(String length) {
        this.length = Integer.parseInt(length);
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setStart(String start) {
        this.start = Integer.parseInt(start);
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setMin(String min) {
        this.min = Integer.parseInt(min);
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(String max) {
        this.max = Integer.parseInt(max);
    }

    public void setMax(int max) {
        this.max = max;
    }
}
