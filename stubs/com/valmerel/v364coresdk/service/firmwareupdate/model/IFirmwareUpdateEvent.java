// Stand-in for the V364 SDK (not served here): the steps of a firmware update.
package com.valmerel.v364coresdk.service.firmwareupdate.model;

public interface IFirmwareUpdateEvent {
    void initialization();

    void start();

    void progress(int total, int done);

    void end();
}
