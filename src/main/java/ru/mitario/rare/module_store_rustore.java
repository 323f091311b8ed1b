/*
 * Connects the RuStore billing SDK to the game's native code, which receives every result through
 * the static native callbacks. init creates the billing client once an activity is known and
 * starts a background availability check that sets m_ready and m_purchases_available; purchase
 * calls refuse with an error callback until billing is available. request_products waits for
 * readiness on a worker thread, forwards active products between begin and end callbacks, then
 * starts a loop that repeatedly reads purchases. That loop reports paid purchases as restored and
 * deletes stale unpaid ones, and the purchase flow can wake it through the shared
 * m_request_purchases_query monitor.
 */
package ru.mitario.rare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import ru.mitario.uncommon.module;
import ru.mitario.uncommon.module_context;
import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory;
import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.product.ProductStatus;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;
import ru.rustore.sdk.billingclient.utils.pub.RuStoreBillingClientExtKt;
import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.core.tasks.OnCompleteListener;

public class module_store_rustore implements module {
	// static methods

	public static void init(String public_key) {
		// Does nothing until on_activity_create has stored the activity, so init must follow it.
		if (m_activity == null) {
			return;
		}
		// Once the availability check has an answer, further init calls change nothing.
		if (m_ready) {
			return;
		}
		if (m_billing_client == null) {
			// The client is created only once; a later init before readiness reuses it and the
			// public key it was created with.
			m_billing_client = RuStoreBillingClientFactory.INSTANCE.create(m_activity, public_key, "cr3drustorescheme");
		}
		(new Thread(module_store_rustore::task_check_purchases_availability)).start();
	}

	/**
	 * Success is silent; only a failed confirmation reaches native code, as a generic error.
	 */
	public static void confirm_purchase(String purchase) {
		if (m_billing_client == null || !m_purchases_available) {
			Log.i(TAG, "RuStore: confirm_purchase: error: billing service unavailable");
			native_on_error("Billing service unavailable.");
			return;
		}
		m_billing_client.getPurchases().confirmPurchase(purchase).addOnCompleteListener(new OnCompleteListener<Unit>() {
			@Override
			public void onFailure(Throwable throwable) {
				Log.i(TAG, "RuStore: confirm_purchase: error: " + throwable);
				native_on_error("Failed to consume purchase.");
			}

			@Override
			public void onSuccess(Unit unit) {
			}
		});
	}

	public static void fail_purchase(String purchase_id) {
		if (m_billing_client == null || !m_purchases_available) {
			Log.i(TAG, "RuStore: fail_purchase: error: billing service unavailable");
			native_on_error("Billing service unavailable.");
			return;
		}
		Log.i(TAG, "RuStore: fail_purchase: deleting purchase " + purchase_id);
		// The task returned by deletePurchase gets no listener, so its outcome is never reported.
		m_billing_client.getPurchases().deletePurchase(purchase_id);
	}

	public static void purchase_product(String product_id, int timeout) {
		if (m_billing_client == null || !m_purchases_available) {
			Log.i(TAG, "RuStore: purchase_product: error: billing service unavailable");
			native_on_purchase_error(product_id, "", "Billing service unavailable.");
			return;
		}
		// Kept in a local so the nested getPurchaseInfo call uses the same use case.
		PurchasesUseCase purchases = m_billing_client.getPurchases();
		purchases.purchaseProduct(product_id).addOnCompleteListener(new OnCompleteListener<>() {
			@Override
			public void onSuccess(PaymentResult paymentResult) {
				// The product id reported by the SDK is forwarded, not the requested one;
				// restore=false marks a fresh purchase.
				if (paymentResult instanceof PaymentResult.Success pr) {
					String ultimate_product_id = pr.getProductId();
					String purchase_id = pr.getPurchaseId();
					Log.i(TAG, "RuStore: purchase_product: applying product " + ultimate_product_id + ", purchaseId " + purchase_id);
					native_on_product_purchased(ultimate_product_id, purchase_id, false);
				} else if (paymentResult instanceof PaymentResult.Failure pr) {
					String purchase_id = pr.getPurchaseId();
					String errorMessage;
					// The code is appended through its toString form when present, otherwise the
					// message stays "purchase error".
					if (pr.getErrorCode() != null) {
						errorMessage = "purchase error, code " + pr.getErrorCode().toString();
					} else {
						errorMessage = "purchase error";
					}
					// Without a purchase id there is nothing to look up, so the error goes out at
					// once with a null purchase id.
					if (purchase_id == null) {
						Log.i(TAG, "RuStore: purchase_product: product " + product_id + ", purchaseId " + purchase_id + ", error: " + errorMessage);
						native_on_purchase_error(product_id, purchase_id, errorMessage);
						return;
					}
					// A failed payment may still leave an open invoice, so its state decides
					// whether this counts as an error.
					purchases.getPurchaseInfo(purchase_id).addOnCompleteListener(new OnCompleteListener<>() {
						@Override
						public void onSuccess(Purchase result) {
							// An open invoice is not reported as an error; instead the polling
							// loop in task_request_purchases is woken so it rereads purchases
							// shortly.
							if (result.getPurchaseState() == PurchaseState.INVOICE_CREATED) {
								Log.i(TAG, "RuStore: purchase_product: product " + product_id + ", purchaseId " + purchase_id + " INVOICE_CREATED");
								synchronized (m_request_purchases_query) {
									m_request_purchases_query.queried = true;
									m_request_purchases_query.notify();
								}
							} else {
								Log.i(TAG, "RuStore: purchase_product: product " + product_id + ", purchaseId " + purchase_id + ", error: " + errorMessage);
								native_on_purchase_error(product_id, purchase_id, errorMessage);
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							Log.i(TAG, "RuStore: purchase_product: product " + product_id + ", purchaseId " + purchase_id + ", getPurchaseInfo() failure: " + throwable.getMessage());
							Log.i(TAG, "RuStore: purchase_product: product " + product_id + ", purchaseId " + purchase_id + ", error: " + errorMessage);
							native_on_purchase_error(product_id, purchase_id, errorMessage);
						}
					});
				} else if (paymentResult instanceof PaymentResult.Cancelled pr) {
					String purchase_id = pr.getPurchaseId();
					Log.i(TAG, "RuStore: purchase_product: product " + product_id + ", purchaseId " + purchase_id + ", cancelled");
					native_on_purchase_error(product_id, purchase_id, "cancelled");
				} else {
					Log.i(TAG, "RuStore: purchase_product: product " + product_id + ", invalid state");
					native_on_purchase_error(product_id, "", "invalid state");
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				Log.i(TAG, "RuStore: purchase_product: product " + product_id + ", error: " + throwable.toString());
				native_on_purchase_error(product_id, "", throwable.toString());
			}
		});
	}

	/**
	 * Without a client the error is reported synchronously; otherwise the work runs on a thread
	 * because task_request_products sleeps while waiting for readiness.
	 */
	public static void request_products(String[] product_ids) {
		if (m_billing_client == null) {
			native_on_products_error();
		} else {
			(new Thread(() -> task_request_products(product_ids))).start();
		}
	}

	/**
	 * Retries until a listener sets m_ready. The delay before retry n is 6000*n*n ms, so 6 s, 24
	 * s, 54 s and so on; retry_i stops at 10, after which every retry waits 600 s. The check is
	 * asynchronous, so the loop does not wait for its answer, and a failure only logs, leading to
	 * another attempt.
	 */
	public static void task_check_purchases_availability() {
		try {
			for (int retry_i = 0; !m_ready;) {
				if (retry_i > 0) {
					Thread.sleep(6000L * retry_i * retry_i);
				}
				if (retry_i < 10) {
					++retry_i;
				}
				RuStoreBillingClientExtKt.checkPurchasesAvailability(RuStoreBillingClient.Companion, m_activity)
					.addOnSuccessListener(result -> {
						if (result instanceof FeatureAvailabilityResult.Available) {
							m_ready = true;
							m_purchases_available = true;
							Log.i(TAG, "RuStore: purchases available");
						} else if (result instanceof FeatureAvailabilityResult.Unavailable unavailable_result) {
							RuStoreException cause = unavailable_result.getCause();
							// Unavailable also counts as ready, so waiting tasks stop waiting and
							// then report billing as unavailable.
							m_ready = true;
							m_purchases_available = false;
							Log.i(TAG, "RuStore: purchases unavailable: " + cause.getMessage());
						}
					})
					.addOnFailureListener(error -> Log.i(TAG, "RuStore: initialization error: " + error.getMessage()));
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * Polls m_ready every 5 s; if interrupted it goes on, and the availability test below then
	 * decides.
	 */
	public static void task_request_products(String[] product_ids) {
		Log.d(TAG, "RuStore: task_request_products: preparing");
		try {
			while (!m_ready) {
				Thread.sleep(5000L);
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		if (m_billing_client == null || !m_purchases_available) {
			Log.i(TAG, "RuStore: task_request_products: error: billing service unavailable");
			native_on_products_error();
			return;
		}
		Log.d(TAG, "RuStore: task_request_products: running");
		m_billing_client.getProducts().getProducts(Arrays.asList(product_ids)).addOnCompleteListener(new OnCompleteListener<>() {
			@Override
			public void onSuccess(List<Product> result) {
				// The logged count includes inactive products, which are skipped below.
				Log.i(TAG, "RuStore: task_request_products: sending " + result.size() + " products to the game");
				native_on_products_begin();
				for (Product product : result) {
					if (product.getProductStatus() != ProductStatus.ACTIVE) {
						continue;
					}
					// A missing price is sent as 0, and missing text fields as empty strings.
					Integer price = product.getPrice();
					native_on_product(
						product.getProductId(),
						product.getProductType().toString(),
						Objects.toString(product.getTitle(), ""),
						Objects.toString(product.getDescription(), ""),
						Objects.toString(product.getPriceLabel(), ""),
						price != null ? price.intValue() : 0,
						Objects.toString(product.getCurrency(), ""));
				}
				native_on_products_end();
			}

			@Override
			public void onFailure(Throwable throwable) {
				Log.i(TAG, "RuStore: task_request_products: error: " + throwable.getMessage());
				native_on_products_error();
			}
		});
		(new Thread(module_store_rustore::task_request_purchases)).start();
	}

	public static void task_request_purchases() {
		if (m_billing_client == null || !m_purchases_available) {
			Log.i(TAG, "RuStore: task_request_purchases: error: billing service unavailable");
			native_on_error("Billing service unavailable.");
			return;
		}
		Log.d(TAG, "RuStore: task_request_purchases: running");
		PurchasesUseCase purchases = m_billing_client.getPurchases();
		try {
			while (true) {
				// await blocks this worker thread until the list arrives; the listener only
				// reports failures.
				List<Purchase> result = purchases.getPurchases().addOnCompleteListener(new OnCompleteListener<>() {
					@Override
					public void onSuccess(List<Purchase> result) {
					}

					@Override
					public void onFailure(Throwable throwable) {
						Log.i(TAG, "RuStore: task_request_purchases: error: " + throwable.getMessage());
						native_on_error("Error getting purchased products list");
					}
				}).await();
				Log.i(TAG, "RuStore: task_request_purchases: processing " + result.size() + " purchases");
				boolean wait_changes = true;
				for (Purchase purchase : result) {
					String purchase_id = purchase.getPurchaseId();
					if (purchase_id == null) {
						continue;
					}
					// Purchases still in payment or not yet passed to the game.
					if (purchase.getPurchaseState() == PurchaseState.CREATED
					|| purchase.getPurchaseState() == PurchaseState.INVOICE_CREATED) {
						// only purchases, which are currently in payment or were not yet transfered to the game
						Date purchase_time = purchase.getPurchaseTime();
						if (purchase_time == null) {
							continue;
						}
						// Age of the purchase in ms. convert truncates, so an age of 15 min 59 s
						// gives 15 and is kept, while 16 min gives 16 and is deleted.
						long delay_ms = Calendar.getInstance().getTime().getTime() - purchase_time.getTime();
						if (TimeUnit.MINUTES.convert(delay_ms, TimeUnit.MILLISECONDS) > 15) {
							Log.i(TAG, "RuStore: task_request_purchases: deleting purchase " + purchase_id + " which has timed out");
							purchases.deletePurchase(purchase_id);
						} else {
							// A recent unpaid purchase sets the flag so the loop skips waiting and
							// polls again after 2 minutes.
							synchronized (m_request_purchases_query) {
								m_request_purchases_query.queried = true;
							}
						}
					} else if (purchase.getPurchaseState() == PurchaseState.PAID) {
						// Reported with restore=true on every poll while the purchase is still
						// PAID.
						String product_id = purchase.getProductId();
						Log.i(TAG, "RuStore: task_request_purchases: applying product " + product_id + ", purchase " + purchase_id);
						native_on_product_purchased(product_id, purchase_id, true);
					}
				}
				// With no pending purchase and no request, the loop blocks on the monitor, then
				// sleeps 15 s after being notified and polls. If the flag was already set, it
				// skips the wait and sleeps 2 minutes.
				long wait_for = 2 * 60 * 1000;
				synchronized (m_request_purchases_query) {
					if (!m_request_purchases_query.queried) {
						// wait has no timeout and releases the monitor; only the INVOICE_CREATED
						// path in purchase_product calls notify.
						m_request_purchases_query.wait();
					} else {
						wait_changes = false;
					}
					// Cleared so the next round waits again unless something sets it anew.
					m_request_purchases_query.queried = false;
					if (wait_changes) {
						wait_for = 15 * 1000;
					}
				}
				Thread.sleep(wait_for);
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	// native methods
	public static native void native_on_error(String message);
	/**
	 * Implemented in native code and called from worker threads and SDK listeners.
	 */
	public static native void native_on_product_purchased(String product_id, String purchase_id, boolean restore);
	public static native void native_on_purchase_error(String product_id, String purchase_id, String message);
	public static native void native_on_products_begin();
	public static native void native_on_product(String product_id, String type, String title, String description, String label, int price_minor, String currency);
	public static native void native_on_products_end();
	public static native void native_on_products_error();

	// module overrides

	@Override
	public void on_app_create(Application app) {
		m_app = app;
	}

	@Override
	public void on_activity_create(Activity activity, module_context mc) {
		// The activity is needed by init and by each availability check.
		m_activity = activity;
	}

	@Override
	public void init_request_codes(int request_code_base) {
	}

	@Override
	public void on_resume(module_context mc) {
	}

	@Override
	public void on_new_intent(Intent intent) {
		// Forwards new intents to the billing client once it exists, such as those arriving
		// through the scheme passed to the factory.
		if (m_billing_client != null) {
			m_billing_client.onNewIntent(intent);
		}
	}

	@Override
	public boolean handle_activity_result(Activity activity, int request_code, int result_code, Intent data) {
		// Never consumes activity results.
		return false;
	}

	@Override
	public void on_suspend(module_context mc) {
	}

	// class members

	private static TaskQueryObject m_request_purchases_query = new TaskQueryObject();
	private static Activity m_activity;
	/**
	 * Null until init runs with an activity present; most entry points report unavailability while
	 * it is null.
	 */
	public static RuStoreBillingClient m_billing_client;
	/**
	 * Becomes true once the availability check gives any answer; m_purchases_available then says
	 * whether billing can be used.
	 */
	private static boolean m_ready = false;
	private static boolean m_purchases_available = false;
	private static Application m_app;
	/**
	 * Log tag shared by every message in this module.
	 */
	static final String TAG = "rare";
}
