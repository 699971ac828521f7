/*
 * Shows a one-line text screen, then drives the SDK singleton as a host would: it logs a member
 * in, reports a screen, an empty search and a goods view, and shows a top-of-screen in-app message
 * with one button.
 */
package io.zalvitra.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import io.zalvitra.message.Zalvitra;
import io.zalvitra.message.inappmessage.MessageType;
import io.zalvitra.message.inappmessage.model.InAppMessage;
import io.zalvitra.message.inappmessage.model.MessageButton;
import io.zalvitra.message.inappmessage.model.MessageText;
import io.zalvitra.message.models.Goods;

/**
 * A shop screen: it logs a member in, reports what the member does and shows an in-app message.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Example shop");
        setContentView(text);

        // Application.onCreate runs before any activity's onCreate, so ExampleApplication has
        // already configured this instance.
        Zalvitra zalvitra = Zalvitra.getInstance();
        zalvitra.setServiceLogin("member-1001");
        zalvitra.setMember("member-1001", "Jordan", "f", "1990-01-01", "010-1234-5678");
        zalvitra.setScreenData(this, "Home");
        // An empty keyword: the SDK warns and sends nothing.
        zalvitra.setSearchKeyword(this, "", "Home");
        zalvitra.setViewGoods(this, new Goods("Linen shirt", "G-100", "C-1", "Shirts",
                "https://shop.example/g-100.png", 1L, 39000L, 35000L, 1), "Goods");

        // buttonType is left null because the SDK sets it when the message is shown; activityName
        // and the click listener are also null.
        MessageButton shop = new MessageButton(null, new MessageText("Shop now", "#FFFFFF", null, null),
                "https://shop.example/sale", "sale-banner", null, null);
        // TOP messages are placed by their gravity, so Gravity.TOP is passed; no negative button
        // is given, so MessageView hides that button.
        InAppMessage sale = new InAppMessage(MessageType.TOP, Gravity.TOP,
                new MessageText("Summer sale", "#212121", 1, null),
                new MessageText("Everything half price today", null, null, null), shop, null);
        zalvitra.showInAppMessage(this, sale, "campaign-7", "message-1");
    }
}
