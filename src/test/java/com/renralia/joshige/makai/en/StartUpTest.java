package com.renralia.joshige.makai.en;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartUpTest extends AppTestCase {

    @Test
    public void firstLaunchGoesFromTheLogoToTheAgreement() throws Exception {
        launch(LogoActivity.class);
        assertEquals(AgreementWebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
