<html><body>
<div id="mainStatisticsType_h">
<h3>Leeds - Hull</h3>
<div class="statRows">
<div class="statRow">
<span>Position</span>
<span>3</span>
<span>12</span>
</div>
<div class="statRow">
<span>Points</span>
<span>18</span>
<span>11</span>
</div>
<div class="statRow">
<span>Matches played</span>
<span>10</span>
<span>10</span>
</div>
<div class="statRow">
<span>Wins</span>
<span>5</span>
<span>3</span>
</div>
<div class="statRow">
<span>Draws</span>
<span>3</span>
<span>2</span>
</div>
<div class="statRow">
<span>Losses</span>
<span>2</span>
<span>5</span>
</div>
<div class="statRow">
<span>Goal difference</span>
<span>+6</span>
<span>-3</span>
</div>
<div class="statRow">
<span>Goals scored</span>
<span>25 (2.50)</span>
<span>20 (2.00)</span>
</div>
<div class="statRow">
<span>Goals conceded</span>
<span>15 (1.50)</span>
<span>15 (1.50)</span>
</div>
</div>
</div>
<div id="mainStatisticsType_a">
<h3>Leeds - Hull</h3>
<div class="statRows">
<div class="statRow">
<span>Position</span>
<span>3</span>
<span>12</span>
</div>
<div class="statRow">
<span>Points</span>
<span>18</span>
<span>11</span>
</div>
<div class="statRow">
<span>Matches played</span>
<span>10</span>
<span>10</span>
</div>
<div class="statRow">
<span>Wins</span>
<span>5</span>
<span>3</span>
</div>
<div class="statRow">
<span>Draws</span>
<span>3</span>
<span>2</span>
</div>
<div class="statRow">
<span>Losses</span>
<span>2</span>
<span>5</span>
</div>
<div class="statRow">
<span>Goal difference</span>
<span>+6</span>
<span>-3</span>
</div>
<div class="statRow">
<span>Goals scored</span>
<span>25 (2.50)</span>
<span>20 (2.00)</span>
</div>
<div class="statRow">
<span>Goals conceded</span>
<span>15 (1.50)</span>
<span>15 (1.50)</span>
</div>
</div>
</div>
</body></html>
