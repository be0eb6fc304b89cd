/*
 * Defines three fixed dialog layout variants, each pairing a name with a layout resource, and
 * picks one by a remote config value. A static block builds v1, v2 and v3 through a builder, then
 * fetchActiveVariant reads the key "split_offer_dialog" and matches it by name against those
 * constants.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;

public class OfferDialogLayout {

	public static final OfferDialogLayout VARIANT_V1;
	public static final OfferDialogLayout VARIANT_V2;
	public static final OfferDialogLayout VARIANT_V3;

	public String variantName;
	public int layoutId;

	static {
		// Each variant gets a fresh builder; the constructor copies the builder's fields, so each
		// constant keeps its own name and layout id.
		OfferDialogLayoutBuilder builder = OfferDialogLayout.newBuilder();

		builder.setVariantName("v1");
		builder.setLayoutId(R.layout.offer_dialog_fragment_layout_v1);
		VARIANT_V1 = builder.build();

		builder = OfferDialogLayout.newBuilder();
		builder.setVariantName("v2");
		builder.setLayoutId(R.layout.offer_dialog_fragment_layout_v2);
		VARIANT_V2 = builder.build();

		builder = OfferDialogLayout.newBuilder();
		builder.setVariantName("v3");
		builder.setLayoutId(R.layout.offer_dialog_fragment_layout_v3);
		VARIANT_V3 = builder.build();
	}

	private OfferDialogLayout(OfferDialogLayout.OfferDialogLayoutBuilder builder) {
		variantName = builder.variantName;
		layoutId = builder.layoutId;
	}

	public static OfferDialogLayoutBuilder newBuilder() {
		return new OfferDialogLayoutBuilder();
	}

	public static OfferDialogLayout fetchActiveVariant() {
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		// Reads the value currently active in the shared Remote Config instance, so the chosen
		// layout follows whatever config has been activated there.
		final String activeVariantName = remoteConfig.getString("split_offer_dialog");
		return findVariant(activeVariantName);
	}

	// Unknown or missing variant names fall back to v1.
	private static OfferDialogLayout findVariant(String variantName) {
		// Comparing from the constant side means a null name falls through to the default instead
		// of throwing.
		if (VARIANT_V1.variantName.equals(variantName)) {
			return VARIANT_V1;
		} else if (VARIANT_V2.variantName.equals(variantName)) {
			return VARIANT_V2;
		} else if (VARIANT_V3.variantName.equals(variantName)) {
			return VARIANT_V3;
		} else {
			return VARIANT_V1;
		}
	}

	/**
	 * Setters return the builder so calls can chain; the private constructor leaves newBuilder as
	 * the only way to get one.
	 */
	public static final class OfferDialogLayoutBuilder {
		private String variantName;
		private int layoutId;

		private OfferDialogLayoutBuilder() {
		}

		public OfferDialogLayout build() {
			return new OfferDialogLayout(this);
		}

		public OfferDialogLayoutBuilder setLayoutId(int layoutId) {
			this.layoutId = layoutId;
			return this;
		}

		public OfferDialogLayoutBuilder setVariantName(String variantName) {
			this.variantName = variantName;
			return this;
		}

	}
}
