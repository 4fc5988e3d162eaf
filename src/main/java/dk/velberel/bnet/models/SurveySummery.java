/*
 * One summary row whose four texts are set once through the constructor and read through getters;
 * the fields are public as well, so they can also be changed directly.
 */
package dk.velberel.bnet.models;

/**
 * One row of the survey summary: up to four texts.
 */
public class SurveySummery {
    public String first;
    public String second;
    public String third;
    public String fourth;

    /**
     * None of the texts is checked, so any of them may be null.
     */
    public SurveySummery(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }

    public String getFourth() {
        return fourth;
    }
}
