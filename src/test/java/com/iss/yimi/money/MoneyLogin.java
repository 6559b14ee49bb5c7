package com.iss.yimi.money;

import com.iss.yimi.AppRunner;

/** Logs in through the app's own UserManager, as LoginActivity does, on a fresh backend state. */
final class MoneyLogin {

    private MoneyLogin() {
    }

    static void logIn(String account, String password) {
        AppRunner.backend().state().reset();
        AppRunner.logIn(account, password);
    }
}
