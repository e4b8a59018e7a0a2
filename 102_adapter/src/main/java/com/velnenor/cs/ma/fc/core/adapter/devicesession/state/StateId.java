package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

/**
 * Each state carries a fixed number, and toString shows it, e.g. "SHUTDOWN(11)". The numbers are
 * not contiguous, so ordinal() cannot stand in for getNumber().
 */
enum StateId {

    //
    // Prepare physical transport: Connect device and setup connection(s).
    //
    PREPARE_DEVICE_SESSION(3),

    //
    // Execute FeedbackChannel Identification Protocol.
    //
    IDENTIFICATION_EXECUTION(4),

    //
    // Client is identified and service has been downloaded (if any). Run service (if any).
    //
    SERVICE_EXECUTION(9),

    //
    // Clean up stuff and shut down all connections
    //
    SHUTDOWN(11),

    //
    // Device Session is finished.
    //
    FINISHED(15);


    private final int aStateNbr;

    StateId(int theStateNbr) {
        aStateNbr = theStateNbr;
    }

    public int getNumber() {
        return aStateNbr;
    }

    @Override
    public String toString() {
        return name() + "(" + aStateNbr + ")";
    }
}
