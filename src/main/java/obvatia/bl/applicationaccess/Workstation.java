/*
 * A stored workstation: its code, the mode number that ContainerPackingProcesses branches on, and
 * a weight-recording flag.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Workstation extends PersistentObject {
    private String code;
    private int delNotePrintAndProcessing;
    private boolean delNoteRecordWeight;

    public Workstation(long ID) {
        super(ID);
    }
}
