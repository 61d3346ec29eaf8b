/*
 * Creates message rows and their e-mails through the PDMessage DAO, and reads the e-mail setting
 * for a document type. getEmailSetting depends on the inherited session, whose current business
 * unit must have its plant set. The two create methods work on whatever Message is passed in.
 */
package obvatia.bl.message;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.message.PDMessage;

import org.springframework.stereotype.Service;

/** Queues messages: the MESSAGE row and its e-mail. */
@Service
public class MessageService extends GenericService {
    private PDMessage pdMessage;

    public EmailSetting getEmailSetting(int documentType) {
        return pdMessage.getEmailSetting(getSession().getCurrentBusinessUnit().getPlant().getID(), documentType);
    }

    public Message createMessageWithBusinessUnit(String name, int messageType, long businessUnitID) {
        Message message = new Message();
        message.setName(name);
        message.setMessageType(messageType);
        // Only a reference by ID is set, so the unit's code and plant stay unset on the returned
        // message.
        message.setBusinessUnit(new BusinessUnit(businessUnitID));
        pdMessage.create(message);
        return message;
    }

    public void createMessageEmailWithSettings(Message message, String toAddress, EmailSetting setting) {
        pdMessage.createMessageEmail(message, toAddress, setting);
    }
}
