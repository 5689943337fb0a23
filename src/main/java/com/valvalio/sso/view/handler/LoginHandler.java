package com.valvalio.sso.view.handler;

import com.valvalio.sso.view.BaseHttpHandler;

public class LoginHandler extends BaseHttpHandler {
    
    public void login() throws Exception {
        
    }
    
}
