package com.braviren.trueyoga.models.response;

import com.braviren.trueyoga.models.HomePromotion;

import java.util.List;

/**
 * Reply of the content site's banner services.
 */
public class PromotionResponse {
    private List<HomePromotion> promotions;

    public List<HomePromotion> getPromotions() {
        return promotions;
    }
}
