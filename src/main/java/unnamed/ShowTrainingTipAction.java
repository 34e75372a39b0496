/*
 * Shows a fixed tip text through MessageDialog.show, passing 2 as its second argument.
 */
package unnamed;

class ShowTrainingTipAction implements Action {
    public void run() { MessageDialog.show("Thẻ mở trang chiêu 3: Cửa hàng lượng > Tiện ích. Mở xong đổi trang bằng nút 1/3 cạnh chiêu.", 2); }
}
