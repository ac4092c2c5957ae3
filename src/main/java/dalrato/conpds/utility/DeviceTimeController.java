/*
 * Contract for validating a day timestamp and storing it as the last accepted time.
 */
package dalrato.conpds.utility;

interface DeviceTimeController {

    boolean isTimeValid(long now);

    void update(long now);
}
