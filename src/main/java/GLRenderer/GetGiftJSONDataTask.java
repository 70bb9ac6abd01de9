package GLRenderer;

import com.rentevo.nexus2.cpi.GiftAsyncTask;
import com.rentevo.nexus2.cpi.GiftData;

class GetGiftJSONDataTask
  implements Runnable
{
  private final String json;

  GetGiftJSONDataTask(String json)
  {
    this.json = json;
  }

  @Override
  public void run()
  {
    // Encodes with the platform default charset before passing to native.
    GLRenderer.onGetGiftJSON(this.json.getBytes());
    // the gifts reached the game: the server is told so
    new GiftAsyncTask().execute("CPI_RESULT_GIFT", GiftData.buildRequest("CPI_RESULT_GIFT").toString());
  }
}
