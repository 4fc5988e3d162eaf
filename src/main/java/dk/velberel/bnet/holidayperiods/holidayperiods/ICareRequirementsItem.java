/*
 * Row kinds for the care-requirements list: week header or single day.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

public interface ICareRequirementsItem {

    type getType();

    enum type {
        HEADER,
        DAY
    }
}
