/*
 * STAND-IN for the sign-in service: opens the session of a /client/** request from its
 * Workstation (a WORKSTATION code) and SystemUser (a SYSTEMUSER id) headers, and clears it after.
 */
package obvatia.bl.session;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Serves both as the handler interceptor and as the MVC configuration that registers it.
 */
@Component
public class SessionInterceptor implements HandlerInterceptor, WebMvcConfigurer, IABSInjectable {
    private ServerSessionMgr serverSessionMgr;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Requests outside /client/ get no session from here.
        registry.addInterceptor(this).addPathPatterns("/client/**");
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String workstationCode = request.getHeader("Workstation");
        String systemUser = request.getHeader("SystemUser");
        try {
            // A missing SystemUser header makes Long.parseLong throw NumberFormatException, and a
            // missing Workstation header matches no row, so both end in the 401 below; the handler
            // runs only when this returns true.
            serverSessionMgr.openSession(workstationCode, Long.parseLong(systemUser));
            return true;
        } catch (ServerArchipelException | NumberFormatException e) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
            return false;
        }
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Spring calls this only for requests whose preHandle returned true, after the handler
        // finishes or throws, so the thread's session does not carry over to the next request.
        ServerSessionMgr.closeSession();
    }
}
