/*
 * Immutable holder for a display text, a data string and an integer type; the fields are set only
 * in the constructor, and toString prints all three.
 */
package app.model;

public class DataModel {
    private String text;

    private String data;
    private int type;

    public DataModel(String text, String data, int type) {
        this.text = text;
        this.data = data;
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DataModel{" +
                "text='" + text + '\'' +
                ", data='" + data + '\'' +
                ", type=" + type +
                '}';
    }
}
