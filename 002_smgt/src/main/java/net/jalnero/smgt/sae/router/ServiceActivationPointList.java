package net.jalnero.smgt.sae.router;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps service activation points in insertion order.
 */
public class ServiceActivationPointList {

    private LinkedList points;

    /**
     * Adds a ServiceActivationPoint to the list.
     *
     * @param serviceActivationPoint ServiceActivationPoint
     */
    public void addPoint(
        ServiceActivationPoint serviceActivationPoint) {

        points.add(serviceActivationPoint);

    }


    /**
     * Get list of ServiceActivationPoints
     *
     * @return points
     */
    public List getPoints() {

        // Returns the internal list itself, so changes made by the caller change this object.
        return points;

    }


    private final void initList() {

        this.points = new LinkedList();

    }


    /**
     * Default constructor for ServiceActivationPointList.
     */
    public ServiceActivationPointList () {

        super();

        // The list is created here, so addPoint and getPoints never see null.
        initList();

    }


}
