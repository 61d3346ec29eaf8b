/*
 * Base for injectable services that hands each subclass the current session, read from
 * ServerSessionMgr at every call.
 */
package obvatia.bl;

import obvatia.bl.session.ServerSession;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.spring.IABSInjectable;

public abstract class GenericService implements IABSInjectable {
    public ServerSession getSession() {
        return ServerSessionMgr.getCurrentSession();
    }
}
