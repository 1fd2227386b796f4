/*
 * Lets the user report wrong data for one gas station. The screen shows the station's name and
 * address, one editable price row for each fuel type the app knows, filled with the station's
 * current price, and a comment field. The send button builds a plain-text mail body and hands it
 * to Utils.sendEmail. The station arrives as a serializable extra made by createIntent, and the
 * screen closes at once without it.
 */
package de.meldalio.fuelcompanion.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.model.Fuel;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.EditFuelPriceView;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.tanken.R;

import java.util.ArrayList;

public class ReportProblemActivity extends AbstractRestartActivity {

    private static String EXTRA_GAS_STATION = "extraGasStation";
    private GasStation gasStation;
    /**
     * Holds one row per fuel type, in the order of getFuelTypes. prepareReportMail reads the rows
     * back in that order.
     */
    private ArrayList<EditFuelPriceView> priceViewList = new ArrayList<>();
    private EditText commentView;

    public static Intent createIntent(Context context, GasStation gasStation) {
        Intent intent = new Intent(context, ReportProblemActivity.class);
        intent.putExtra(EXTRA_GAS_STATION, gasStation);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_report_problem);

        commentView = (EditText) findViewById(R.id.report_problem_comment);

        gasStation = (GasStation) getIntent().getSerializableExtra(EXTRA_GAS_STATION);
        // Without a station there is nothing to show, so the activity finishes. The return keeps
        // initControls and setData from touching the null station.
        if (gasStation == null) {
            finish();
            return;
        }

        initControls();
        setData();
    }

    private void initControls() {
        TopBarView topBarView = (TopBarView) findViewById(R.id.report_problem_top_bar);
        topBarView.setOnButtonClickListener(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button sendReportButton = (Button) findViewById(R.id.send_problem_report);
        sendReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareReportMail();
            }
        });
    }

    private void setData() {
        TextView name = (TextView) findViewById(R.id.report_problem_gas_station_name);
        name.setText(gasStation.getName());

        TextView address = (TextView) findViewById(R.id.report_problem_gas_station_address);
        address.setText(gasStation.getAddress());

        LinearLayout fuelTypesContainer = (LinearLayout) findViewById(R.id.report_problem_fuel_type_container);

        String[] fuelTypes = FCApplication.instance.getFuelTypes();
        // For each app fuel type, the station's fuels are searched for a matching kind, and the
        // price stays null when the station doesn't list that kind. The last row is flagged. With
        // three fuel types, only the row for i == 2 gets true.
        for (int i = 0; i < fuelTypes.length; ++i) {
            Float price = null;
            for (Fuel fuel : gasStation.getFuels()) {
                if (TextUtils.equals(fuelTypes[i], fuel.getKind())) {
                    price = fuel.getPrice();
                    break;
                }
            }

            EditFuelPriceView view = new EditFuelPriceView(this, fuelTypes[i], price, i == fuelTypes.length - 1);
            fuelTypesContainer.addView(view);
            priceViewList.add(view);
        }
    }

    private void prepareReportMail() {
        StringBuilder body = new StringBuilder();

        // The body names the station by address only, under the gas station label.
        body.append(getString(R.string.report_problem_mail_gas_station_label));
        body.append(":");
        body.append("\n");
        body.append(gasStation.getAddress());
        body.append("\n");

        body.append("\n");
        body.append(getString(R.string.report_problem_mail_new_price_label));
        body.append(":");
        // Only rows where the user entered a new price go into the mail. An old price of 1.5 and a
        // new one of 1.4 give a line of the form "name - old label: 1.5 plus the currency symbol,
        // new label: 1.4 plus the currency symbol". A missing old price uses the "none" text
        // instead.
        for (EditFuelPriceView view : priceViewList) {
            Float newPrice = view.getNewFuelPrice();

            if (newPrice != null) {
                String name = view.getFuelName();
                Float price = view.getFuelPrice();

                body.append("\n");

                body.append(name);

                body.append(" - ");
                body.append(getString(R.string.report_problem_mail_body_old_price_label));
                body.append(": ");
                if(price != null) {
                    body.append(String.valueOf(price));
                    body.append(getString(R.string.fuel_price_currency_symbol));
                } else {
                    body.append(getString(R.string.fuel_price_none));
                }

                body.append(", ");
                body.append(getString(R.string.report_problem_mail_body_new_price_label));
                body.append(": ");
                body.append(String.valueOf(newPrice));
                body.append(getString(R.string.fuel_price_currency_symbol));
            }
        }

        body.append("\n");
        body.append("\n");
        body.append(getString(R.string.report_problem_mail_body_comment_label));
        body.append(":");
        String comment = commentView.getText().toString();
        body.append("\n");
        // An empty comment is replaced by the no-comment text, so the section is never blank.
        if (TextUtils.isEmpty(comment)) {
            body.append(getString(R.string.report_problem_mail_body_no_comment));
        } else {
            body.append(comment);
        }


        Utils.sendEmail(this, getString(R.string.report_problem_mail_subject), body.toString(), true);
    }
}
