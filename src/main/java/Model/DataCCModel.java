/*
 * Mutable holder for one card or ad entry, with every field a String that starts null.
 */
package Model;

/**
 * One card product (data, recharge, calling or redeem card) or ad.
 */
public class DataCCModel {

    private String cardName;
    private String amount;
    private String card;
    private String imageUrl;
    private String cardType;

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    /**
     * Stored exactly as given; nothing here checks that it is a well-formed URL or loads it.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCardType() {
        return cardType;
    }
}
